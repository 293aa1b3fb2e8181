/*
 * Runs phone-number registration as a chain of fragments, each swapped into R.id.container and put
 * on the back stack. The outer fragment checks the agreement tick and the number's form. It then
 * either opens a confirm dialog or, once the app-wide AccountApplication.mApp.sendMsgTime counter
 * passes 3, a RandomCodeFragment where the user must type back a shown four-digit number. Worker
 * threads sign on through Global/SignonCall when needed, call AccountService, and post results to
 * a Handler that moves on to RegisterVerifyFragment and then RegisterPasswordFragment. Later
 * fragments reach earlier ones through setTargetFragment/getTargetFragment to read the phone
 * number, code, app key and secret.
 */
package com.zalmevik.hitv.hicloud.account.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmevik.hitv.hicloud.account.AccountApplication;
import com.zalmevik.hitv.hicloud.account.R;
import com.zalmevik.hitv.hicloud.account.activity.BaseFragment;
import com.zalmevik.hitv.hicloud.account.common.SignonInfo;
import com.zalmevik.hitv.hicloud.account.data.DatabaseUtil;
import com.zalmevik.hitv.hicloud.account.global.AccountService;
import com.zalmevik.hitv.hicloud.account.global.ErrorcodeMap;
import com.zalmevik.hitv.hicloud.account.global.Global;
import com.zalmevik.hitv.hicloud.account.global.SignonCall;
import com.zalmevik.hitv.hicloud.account.util.NetworkUtil;
import com.zalmevik.hitv.hicloud.account.util.ViewUtil;
import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.bean.account.SignonReplyInfo;
import com.zalmevik.hitv.hicloud.util.DeviceConfig;
import com.zalmevik.hitv.hicloud.util.SDKUtil;

import java.util.HashMap;
import java.util.Random;

@SuppressLint("NewApi")
public class PhoneRegisterFragment extends BaseFragment {

	/**
	 * Message codes this fragment's own mHandler handles; GetVerifyCodeThread posts them.
	 */
	private static final int MSG_VALID_ERROR = 0;
	private static final int MSG_VALID_SUC = 2;
	/**
	 * Kept equal to the edit text by afterTextChanged and re-read on the register click;
	 * RandomCodeFragment reads it through the target fragment, so it must hold the latest number.
	 */
	private String mPhoneStr = "";
	/**
	 * Agreement tick state, set back to false each time onCreateView runs; registration is refused
	 * while it is false.
	 */
	private boolean isChecked;
	private ImageView mAgreementCheck;
	private Button mAgreementButton;
	private EditText mEditText;
	private ImageView mCoin;
	private ImageView mBack;
	private Button registerBtn;
	private String appKey;
	private String appSecret;
	private AccountService service;
	private DatabaseUtil dbUtil;
	private Bundle mArgs;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			// arg1 carries a string resource id, either R.string.sockettimeout or the id
			// ErrorcodeMap returns for a server error code.
			case MSG_VALID_ERROR:
				dismissLoading();
				ViewUtil.showToast(mActivity, getString(msg.arg1));
				break;

			case MSG_VALID_SUC:
				dismissLoading();
				// Reuses this fragment's own argument Bundle, so AppKey and AppSecret travel to
				// RegisterVerifyFragment together with the added "mobile" entry.
				Bundle bundle = getArguments();
				bundle.putString("mobile", mPhoneStr);
				BaseFragment fragment = new RegisterVerifyFragment();
				fragment.setArguments(bundle);
				// Hands the sign-on listener down so the last step, RegisterPasswordFragment, can
				// report the result.
				fragment.setSignonListener(mSignonListener);
				FragmentTransaction transaction = getFragmentManager()
						.beginTransaction();
				// Replace plus addToBackStack lets Back return to number entry.
				transaction.replace(R.id.container, fragment, "verify_fragment");
				transaction.addToBackStack("verify_fragment");
				transaction.commit();
				break;

			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.register_fragmet, container,
				false);
		// The arguments must be present and carry AppKey and AppSecret; they are used later to
		// sign on when no usable cached sign-on exists.
		mArgs = getArguments();
		appKey = mArgs.getString("AppKey");
		appSecret = mArgs.getString("AppSecret");
		service = AccountApplication.mApp.mAccountService;
		dbUtil = new DatabaseUtil();
		mEditText = (EditText) view.findViewById(R.id.register_edit);
		mCoin = (ImageView) view.findViewById(R.id.register_coin);
		mBack = (ImageView) view.findViewById(R.id.imageView1);
		mAgreementButton = (Button) view.findViewById(R.id.btn_regist_rule);
		mAgreementCheck = (ImageView) view.findViewById(R.id.check_regist_rule);
		isChecked = false;
		registerBtn = (Button) view.findViewById(R.id.btn_register);
		mBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				getFragmentManager().popBackStackImmediate();
			}
		});

		mCoin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				mEditText.setText("");
			}
		});

		mAgreementCheck.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both branches flip the flag; only the checkbox image differs.
				if (isChecked) {
					isChecked = !isChecked;
					mAgreementCheck
							.setImageResource(R.drawable.btn_check_buttonless_off);
				} else {
					isChecked = !isChecked;
					mAgreementCheck
							.setImageResource(R.drawable.btn_check_buttonless_on);
				}
			}
		});

		registerBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The agreement tick is checked before the number, so an unticked form never
				// reaches the number check.
				if(isChecked == false){
					ViewUtil.showToast(mActivity, mActivity.getResources().getString(R.string.agree_account_agreement));
					return;
				}			
				
				mPhoneStr = mEditText.getText().toString();
				// Checks only length and first character: 11 starting with "1", 10 starting with
				// "0", or 8 not starting with "0". For example, "13800000000" and "0123456789"
				// pass, while "01234567" is 8 long but starts with "0", so it gets the phonelimit
				// toast.
				if(mPhoneStr.length() > 0 && ( (mPhoneStr.length() == 11 && mPhoneStr.startsWith("1")) || (mPhoneStr.length() == 10 && mPhoneStr.startsWith("0")) || (mPhoneStr.length() == 8 && !mPhoneStr.startsWith("0")) )){
					// Counter is incremented before the compare, so with a starting value of 0 the
					// first three sends open the confirm dialog and the fourth (counter 4) opens
					// RandomCodeFragment. RegisterVerifyFragment sets it back to 0 after a code
					// check succeeds.
					AccountApplication.mApp.sendMsgTime ++;
					if(AccountApplication.mApp.sendMsgTime > 3){
						// Inside this class the simple name resolves to the top-level nested
						// RandomCodeFragment, whose Next button starts GetVerifyCodeThread on this
						// fragment.
						BaseFragment randomCodeFragment = new RandomCodeFragment();
						// The target link is how RandomCodeFragment finds this instance and its
						// mPhoneStr.
						randomCodeFragment.setTargetFragment(PhoneRegisterFragment.this, 0);
						FragmentTransaction transaction = getFragmentManager()
								.beginTransaction();
						transaction.replace(R.id.container, randomCodeFragment,
								"random_fragment");
						transaction.addToBackStack("random_fragment");
						transaction.commit();
					}else{
						new ConfirmPhoneDialog(mActivity, mPhoneStr).show();
					}
				}else if(mPhoneStr.length() == 0){
					ViewUtil.showToast(mActivity, mActivity.getResources().getString(R.string.account_mobile_notnull));
				}else{
					ViewUtil.showToast(mActivity, mActivity.getResources().getString(R.string.account_phonerecharge_phonelimit));
				}
				
			}
		});
		// Eleven is the longest of the accepted number forms.
		mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				11) });
		// Restores the number when the view is rebuilt after back navigation, because mPhoneStr
		// outlives the view; the cursor goes to the end.
		mEditText.setText(mPhoneStr);
		mEditText.setSelection(mPhoneStr.length());
		mEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable et) {
				// Also shows the clear icon only while there is text to clear.
				mPhoneStr = et.toString();
				if (TextUtils.isEmpty(et.toString())) {
					mCoin.setVisibility(View.GONE);
				} else {
					mCoin.setVisibility(View.VISIBLE);
				}
			}
		});

		mAgreementButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getFragmentManager().beginTransaction()
				.replace(R.id.container, new ProtocolFragment(), "protocol_fragment")
				.addToBackStack(null).commit();						
			}
		});
		return view;
	}
	
	public void onDestroy() {
		super.onDestroy();
	};

	/**
	 * Does the network work off the main thread and posts at most one message to mHandler. If the
	 * fragment is detached or the thread is interrupted after the call, it returns without
	 * posting.
	 */
	private class GetVerifyCodeThread extends Thread {
		String msgCon;

		public GetVerifyCodeThread(String msgCon) {
			this.msgCon = msgCon;
		}

		@Override
		public void run() {
			Handler handler = mHandler;

			// Without a network it reports the timeout string at once, before any sign-on attempt.
			if (!NetworkUtil.isNetWorkAvailable(mActivity)) {
				Message m = handler.obtainMessage(MSG_VALID_ERROR);
				m.arg1 = R.string.sockettimeout;
				// Drops any error still queued so only the newest one is toasted.
				handler.removeMessages(MSG_VALID_ERROR);
				handler.sendMessage(m);
				return;
			}

			ReplyInfo sendMobileReply = null;
			SignonInfo signinfo = Global.getSignonInfo();
			// Reuses the cached sign-on when its reply is 0; otherwise it signs on again with
			// appKey, appSecret and two empty strings.
			if (signinfo == null || signinfo.getReply() != 0) {
				SignonCall signonCall = new SignonCall(appKey, appSecret, "",
						"");
				signinfo = signonCall.signon();
			}
			if (signinfo != null && signinfo.getReply() == 0) {
				sendMobileReply = service.sendMobileAuthCode(
						signinfo.getToken(), msgCon);
				// Thread.interrupted also clears the interrupt flag; a detached fragment must not
				// receive the message because the handler calls getString and getFragmentManager.
				if (!isAdded() || Thread.interrupted()) {
					return;
				}
				if (sendMobileReply == null) {
					Message m = handler.obtainMessage(MSG_VALID_ERROR);
					m.arg1 = R.string.sockettimeout;
					handler.removeMessages(MSG_VALID_ERROR);
					handler.sendMessage(m);
				} else if (sendMobileReply != null
						&& sendMobileReply.getReply() != 0) {
					Message m = handler.obtainMessage(MSG_VALID_ERROR);
					// Maps the server error code to a string resource id that the handler passes
					// to getString.
					m.arg1 = ErrorcodeMap.getErrorcode(sendMobileReply
							.getError().getErrorCode());
					handler.removeMessages(MSG_VALID_ERROR);
					handler.sendMessage(m);
				} else if (sendMobileReply != null
						&& sendMobileReply.getReply() == 0) {
					Message m = handler.obtainMessage(MSG_VALID_SUC);
					// Clears queued errors so a stale error toast cannot follow the move to the
					// verify screen.
					handler.removeMessages(MSG_VALID_ERROR);
					handler.sendMessage(m);
				}
			} else {
				// Reached when sign-on fails or returns a non-zero reply; it is reported like a
				// timeout.
				Message m = handler.obtainMessage(MSG_VALID_ERROR);
				m.arg1 = R.string.sockettimeout;
				handler.removeMessages(MSG_VALID_ERROR);
				handler.sendMessage(m);
			}
		}
	}

	/**
	 * Non-static so it can call the enclosing fragment's showLoading_noBack and create its
	 * GetVerifyCodeThread.
	 */
	class ConfirmPhoneDialog extends Dialog implements View.OnClickListener {
		private Button cancel;
		private Button ok;
		private String phoneNum;
		private TextView phoneText;

		public ConfirmPhoneDialog(Context context, String phoneNum) {
			super(context, R.style.mydialog);
			this.phoneNum = phoneNum;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.confirm_phone_num);
			// Makes the dialog fill the window.
			getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.MATCH_PARENT);
			phoneText = (TextView) findViewById(R.id.phone);
			// Dialog has no getString, so this resolves to the enclosing fragment's getString with
			// the number as the format argument.
			phoneText.setText(getString(R.string.send_vertify_to, phoneNum));

			ok = (Button) findViewById(R.id.btn_confirm);
			cancel = (Button) findViewById(R.id.btn_cancel);
			ok.setOnClickListener(this);
			cancel.setOnClickListener(this);

		}

		@Override
		public void onClick(View v) {
			// Confirming dismisses the dialog and shows the loading view, which the handler
			// removes on both success and error, then starts the send for the shown number.
			if (v.equals(ok)) {
				dismiss();
				showLoading_noBack();
				new GetVerifyCodeThread(phoneNum).start();
			} else if (v.equals(cancel)) {
				dismiss();
			}
		}

	}

	/**
	 * Asks the user to copy a random number before another SMS is sent. A match pops this fragment
	 * and starts GetVerifyCodeThread on the PhoneRegisterFragment set as target.
	 */
	public static class RandomCodeFragment extends BaseFragment {
		private ImageView mBack;
		private Button mNextButton;
		private TextView mTitle;
		private EditText mEditText;
		/**
		 * mRandomCode survives view rebuilds, while mRandomTextContent is drawn again in each
		 * onCreateView, so returning here shows a new number.
		 */
		private String mRandomCode = "";
		private String mRandomTextContent = "";
		private TextView mRandomText;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.randomcode_fragment,
					container, false);
			mTitle = (TextView) view.findViewById(R.id.random_code_title);
			mTitle.setText(R.string.main_register);
			mEditText = (EditText) view.findViewById(R.id.random_code_edit);

			mEditText
					.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
							11) });
			mRandomText = (TextView) view.findViewById(R.id.textView2);
			Random ran = new Random();
			// nextInt(9000) yields 0 to 8999; adding 1000 gives 1000 to 9999, so the text is
			// always four digits with no leading zero.
			mRandomTextContent = String.valueOf(ran.nextInt(9000) + 1000);
			mRandomText.setText(mRandomTextContent);
			mNextButton = (Button) view.findViewById(R.id.next);

			mBack = (ImageView) view.findViewById(R.id.imageView1);
			mBack.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					getFragmentManager().popBackStackImmediate();
				}
			});

			mEditText.requestFocus();
			mEditText.setText(mRandomCode);
			mEditText.setSelection(mRandomCode.length());
			mEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {}

				@Override
				public void afterTextChanged(Editable s) {
					mRandomCode = s.toString();
				}

			});

			mNextButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					mRandomCode = mEditText.getText().toString();
					// Exact string comparison: with "4827" shown, only "4827" passes, and leading
					// or trailing spaces fail.
					if (mRandomCode.equals(mRandomTextContent)) {
						// The cast relies on the target set in PhoneRegisterFragment; any other
						// target would throw ClassCastException here.
						PhoneRegisterFragment owner = (PhoneRegisterFragment) getTargetFragment();
						mActivity.getFragmentManager().popBackStackImmediate();
						// Qualified creation binds the new thread to the owner, so its results go
						// to the owner's handler and use its app key and secret.
						owner.new GetVerifyCodeThread(owner.mPhoneStr).start();
					} else if (mRandomCode.length() == 0) { 
						ViewUtil.showToast(
								mActivity,
								mActivity.getResources().getString(
										R.string.randomcode_notnull));
					} else {
						ViewUtil.showToast(
								mActivity,
								mActivity.getResources().getString(
										R.string.randomcode_errorl));
					}
				}
			});

			return view;
		}
	}

	/**
	 * Second step: the user enters the SMS code, which is checked against the server with the
	 * phone number. A 60-second countdown gates resending.
	 */
	public static class RegisterVerifyFragment extends BaseFragment {

		// From the arguments PhoneRegisterFragment hands over ("mobile", "AppKey", "AppSecret").
		private String mPhoneStr;
		private String appKey;
		private String appSecret;
		private AccountService service;
		private Bundle mArgs;

		private ImageView mBack;
		private TextView mVerifyCodeAttion;
		private EditText mEditText;
		private String verifyCode = "";
		private Button registerBtn;

		/**
		 * Codes for this fragment's own handler, separate from the outer fragment's.
		 * RegisterPasswordFragment reuses MSG_FISNISH for its own delayed finish.
		 */
		private static final int MSG_VALID_ERROR = 0;
		private static final int MSG_REGETVERIFYCOD_TIMER = 6;
		private static final int MSG_FISNISH = 5;
		private Button mReGetVerifycode;
		/**
		 * Seconds left before a resend is allowed; 0 means resend is available.
		 */
		private int countDown = 60;
		private static final int MSG_VALID_SUC = 7;

		@SuppressLint("HandlerLeak")
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The handler outlives the view and keeps ticking, so messages arriving after
				// detachment or while the activity finishes are ignored.
				if (!isAdded() || mActivity.isFinishing()) {
					return;
				}
				switch (msg.what) {

				case MSG_VALID_ERROR:
					dismissLoading();
					ViewUtil.showToast(mActivity, getString(msg.arg1));
					break;
				case MSG_VALID_SUC:
					// Resets the shared send counter, so the next registration starts again with
					// the confirm dialog.
					AccountApplication.mApp.sendMsgTime = 0;
					dismissLoading();
					BaseFragment registerPasswordFragment = new RegisterPasswordFragment();
					registerPasswordFragment.setSignonListener(mSignonListener);
					// RegisterPasswordFragment reads this fragment's phone, code, keys, service
					// and arguments through the target link.
					registerPasswordFragment.setTargetFragment(RegisterVerifyFragment.this, 0);
					FragmentTransaction transaction = getFragmentManager()
							.beginTransaction();
					transaction
							.replace(R.id.container, registerPasswordFragment,
									"password_fragment");
					transaction.addToBackStack("password_fragment");
					transaction.commit();
					break;

				// Each tick subtracts one and reposts itself a second later. Starting from 60, the
				// 60th tick reaches 0, puts back the get-code label and makes the button
				// focusable; ticks 1 to 59 show "59s" down to "1s".
				case MSG_REGETVERIFYCOD_TIMER:
					countDown--;
					if (countDown == 0) {
						mReGetVerifycode.setFocusable(true);
						mReGetVerifycode.setText(R.string.get_verifycode);
						mHandler.removeMessages(MSG_REGETVERIFYCOD_TIMER);
					} else {
						mReGetVerifycode.setText(countDown + "s");
						Message msgObj = mHandler
								.obtainMessage(MSG_REGETVERIFYCOD_TIMER);
						mHandler.sendMessageDelayed(msgObj, 1 * 1000);
					}
					break;

				case MSG_FISNISH:

					break;

				}
			}
		};

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.register_verifycode_fragment,
					container, false);
			mArgs = getArguments();
			// Put in by PhoneRegisterFragment's handler before this fragment was created.
			mPhoneStr = mArgs.getString("mobile");
			appKey = mArgs.getString("AppKey");
			appSecret = mArgs.getString("AppSecret");
			service = AccountApplication.mApp.mAccountService;
			mEditText = (EditText) view.findViewById(R.id.vertify_edit);
			mEditText.setHint(R.string.verifycode);
			mReGetVerifycode = (Button) view.findViewById(R.id.vertify_btn);
			
			mVerifyCodeAttion = (TextView) view.findViewById(R.id.loginname);
			registerBtn = (Button) view.findViewById(R.id.btn_register);
			mBack = (ImageView) view.findViewById(R.id.imageView1);
			mBack.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getFragmentManager().popBackStackImmediate();
				}
			});

			registerBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					verifyCode = mEditText.getText().toString();
					// Only emptiness is checked here; the input filter below caps the code at six
					// characters, and the server judges the rest.
					if (verifyCode.length() == 0) {
						ViewUtil.showToast(mActivity,
								mActivity.getResources().getString(R.string.verify_code_null));
						return;
					}
					// The loading view is removed by the handler on both MSG_VALID_ERROR and
					// MSG_VALID_SUC.
					showLoading_noBack();
					new verifyCodeThread(verifyCode).start();
				}
			});
			mVerifyCodeAttion.setText(mPhoneStr);
			mEditText.requestFocus();

			mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					6) });

			// Restores a code typed before the view was rebuilt.
			mEditText.setText(verifyCode);
			mEditText.setSelection(verifyCode.length());
			mEditText.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable et) {
					// Keeps verifyCode current; RegisterPasswordFragment sends owner.verifyCode as
					// the auth code.
					verifyCode = et.toString();
				}

			});

			// Restarts the countdown each time the view is built; removeMessages first stops an
			// older chain so two chains don't each subtract a second per tick.
			countDown = 60;
			// Taps before the countdown ends do nothing, because the click handler acts only when
			// countDown is 0.
			mReGetVerifycode.setFocusable(false);
			mReGetVerifycode.setText(countDown + "s");
			mHandler.removeMessages(MSG_REGETVERIFYCOD_TIMER);
			mHandler.sendEmptyMessageDelayed(MSG_REGETVERIFYCOD_TIMER,
					1 * 1000);
			mReGetVerifycode.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (countDown == 0) {
						// Shares the app-wide counter with the outer fragment, so sends from both
						// screens add up toward the limit of 3.
						AccountApplication.mApp.sendMsgTime ++;
						if(AccountApplication.mApp.sendMsgTime > 3){
							// Here the simple name means RegisterVerifyFragment's own nested
							// RandomCodeFragment, which resends through ReGetVerifyCodeThread and
							// restarts this countdown.
							BaseFragment randomCodeFragment = new RandomCodeFragment();
							randomCodeFragment.setTargetFragment(RegisterVerifyFragment.this, 0);
							FragmentTransaction transaction = getFragmentManager()
									.beginTransaction();
							transaction.replace(R.id.container,
									randomCodeFragment, "random_fragment");
							transaction.addToBackStack("random_fragment");
							transaction.commit();
						}else{
							// No removeMessages is needed here because the old chain stopped
							// itself when countDown reached 0.
							new ReGetVerifyCodeThread(mPhoneStr).start();
							countDown = 60;
							mReGetVerifycode.setText(countDown + "s");
							Message msgObj = mHandler
									.obtainMessage(MSG_REGETVERIFYCOD_TIMER);
							mHandler.sendMessageDelayed(msgObj, 1 * 1000);
							mReGetVerifycode.setFocusable(false);
						}
						
					}
				}
			});
			return view;
		}

		/**
		 * Checks the typed code for mPhoneStr on the server and posts either MSG_VALID_ERROR with
		 * a resource id or MSG_VALID_SUC.
		 */
		private class verifyCodeThread extends Thread {
			String msgCon;

			public verifyCodeThread(String msgCon) {
				this.msgCon = msgCon;
			}

			@Override
			public void run() {
				Handler handler = mHandler;

				if (!NetworkUtil.isNetWorkAvailable(mActivity)) {
					Message m = handler.obtainMessage(MSG_VALID_ERROR);
					m.arg1 = R.string.sockettimeout;
					handler.removeMessages(MSG_VALID_ERROR);
					handler.sendMessage(m);
					return;
				}

				ReplyInfo checkMobileReply = null;
				SignonInfo signinfo = Global.getSignonInfo();
				if (signinfo == null || signinfo.getReply() != 0) {
					SignonCall signonCall = new SignonCall(appKey, appSecret,
							"", "");
					signinfo = signonCall.signon();
				}
				// If sign-on fails, checkMobileReply stays null and the timeout message is posted
				// below.
				if (signinfo != null && signinfo.getReply() == 0) {
					checkMobileReply = service.checkMobileAuthCode(
							signinfo.getToken(), mPhoneStr, msgCon);
				}
				// Returns without posting if the fragment was detached or the thread interrupted
				// during the call.
				if (!isAdded() || Thread.interrupted()) {
					return;
				}
				if (checkMobileReply == null) {
					Message m = handler.obtainMessage(MSG_VALID_ERROR);
					m.arg1 = R.string.sockettimeout;
					handler.removeMessages(MSG_VALID_ERROR);
					handler.sendMessage(m);
				} else if (checkMobileReply != null
						&& checkMobileReply.getReply() != 0) {
					Message m = handler.obtainMessage(MSG_VALID_ERROR);
					m.arg1 = ErrorcodeMap.getErrorcode(checkMobileReply
							.getError().getErrorCode());
					handler.removeMessages(MSG_VALID_ERROR);
					handler.sendMessage(m);
				} else if (checkMobileReply != null
						&& checkMobileReply.getReply() == 0) {
					Message m = handler.obtainMessage(MSG_VALID_SUC);
					handler.removeMessages(MSG_VALID_ERROR);
					handler.sendMessage(m);
				}
			}
		};

		/**
		 * Resends the SMS and posts only on failure; on success nothing is posted, since the
		 * countdown was already restarted on the main thread. The handler's isAdded check covers
		 * late errors.
		 */
		private class ReGetVerifyCodeThread extends Thread {
			String msgCon;

			public ReGetVerifyCodeThread(String msgCon) {
				this.msgCon = msgCon;
			}

			@Override
			public void run() {
				if (!NetworkUtil.isNetWorkAvailable(mActivity)) {
					Message m = mHandler.obtainMessage(MSG_VALID_ERROR);
					m.arg1 = R.string.sockettimeout;
					mHandler.sendMessage(m);
					return;
				}
				ReplyInfo sendMobileReply = null;
				SignonInfo signinfo = Global.getSignonInfo();
				if (signinfo == null || signinfo.getReply() != 0) {
					SignonCall signonCall = new SignonCall(appKey, appSecret,
							"", "");
					signinfo = signonCall.signon();
				}
				if (signinfo != null && signinfo.getReply() == 0) {
					sendMobileReply = service.sendMobileAuthCode(signinfo.getToken(), msgCon);
				}
				if (sendMobileReply == null) {
					Message m = mHandler.obtainMessage(MSG_VALID_ERROR);
					m.arg1 = R.string.sockettimeout;
					mHandler.sendMessage(m);
				} else if (sendMobileReply.getReply() != 0) {
					Message m = mHandler.obtainMessage(MSG_VALID_ERROR);
					m.arg1 = ErrorcodeMap.getErrorcode(sendMobileReply
							.getError().getErrorCode());
					mHandler.sendMessage(m);
				}
			}
		};

		public void onDestroy() {
			super.onDestroy();
		};

		/**
		 * Works like the outer RandomCodeFragment, but a match resends through the owner's
		 * ReGetVerifyCodeThread and restarts its countdown instead of moving to the verify screen.
		 */
		public static class RandomCodeFragment extends BaseFragment {
			private ImageView mBack;
			private Button mNextButton;
			private TextView mTitle;
			private EditText mEditText;
			private String mRandomCode = "";
			private String mRandomTextContent = "";
			private TextView mRandomText;

			@Override
			public View onCreateView(LayoutInflater inflater,
					ViewGroup container, Bundle savedInstanceState) {
				View view = inflater.inflate(R.layout.randomcode_fragment,
						container, false);
				mTitle = (TextView) view.findViewById(R.id.random_code_title);
				mTitle.setText(R.string.main_register);
				mEditText = (EditText) view.findViewById(R.id.random_code_edit);
				mEditText
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								11) });
				mRandomText = (TextView) view.findViewById(R.id.textView2);
				Random ran = new Random();
				// Gives 1000 to 9999, always four digits.
				mRandomTextContent = String.valueOf(ran.nextInt(9000) + 1000);
				mRandomText.setText(mRandomTextContent);
				mNextButton = (Button) view.findViewById(R.id.next);

				mBack = (ImageView) view.findViewById(R.id.imageView1);
				mBack.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						getFragmentManager().popBackStackImmediate();
					}
				});

				mEditText.requestFocus();
				mEditText.setText(mRandomCode);
				mEditText.setSelection(mRandomCode.length());
				mEditText.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {}

					@Override
					public void afterTextChanged(Editable s) {
						mRandomCode = s.toString();
					}

				});

				mNextButton.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mRandomCode = mEditText.getText().toString();
						if (mRandomCode.equals(mRandomTextContent)) {
							// The target is the RegisterVerifyFragment set when this fragment was
							// opened.
							RegisterVerifyFragment owner = (RegisterVerifyFragment) getTargetFragment();
							owner.new ReGetVerifyCodeThread(owner.mPhoneStr).start();
							owner.countDown = 60;
							owner.mReGetVerifycode.setText(owner.countDown + "s");
							// Removes any pending tick before posting a new one so the countdown
							// runs as a single chain.
							owner.mHandler
									.removeMessages(MSG_REGETVERIFYCOD_TIMER);
							Message msgObj = owner.mHandler
									.obtainMessage(MSG_REGETVERIFYCOD_TIMER);
							owner.mHandler
									.sendMessageDelayed(msgObj, 1 * 1000);
							owner.mReGetVerifycode.setFocusable(false);
							// Pops only after the owner's state is updated, so this fragment
							// leaves the screen last.
							mActivity.getFragmentManager().popBackStackImmediate();
						} else if (mRandomCode.length() == 0) {
							ViewUtil.showToast(
									mActivity,
									mActivity.getResources().getString(
											R.string.randomcode_notnull));
						} else {
							ViewUtil.showToast(
									mActivity,
									mActivity.getResources().getString(
											R.string.randomcode_errorl));
						}
					}
				});

				return view;
			}
		}

		/**
		 * Final step: the password is entered twice and must be 6 to 15 characters. The
		 * registration thread sends phone, code, password and device id. On success it stores the
		 * login, shows the success text and finishes the activity after 200 ms.
		 */
		public static class RegisterPasswordFragment extends BaseFragment {

			private static final int MSG_DISMISS = 2;
			private ImageView mBack;
			private EditText mOldPsw;
			private EditText mNewPsw;
			private ImageView mOldCoin;
			private ImageView mNewCoin;
			private ImageView mOldDeleteCoin;
			private ImageView mNewDeleteCoin;
			/**
			 * True while the field is masked; the first tap on its eye icon shows the text.
			 */
			private boolean isOldPsw = true;
			private boolean isNewPsw = true;
			private Button mDone;
			private String mOldPswText;
			private String mNewPswText;
			private static final int MSG_REGISTER_ERROR = 3;
			private static final int MSG_REGISTER_SUC = 4;
			private TextView mtitil;
			private TextView textView1;

			@SuppressLint("HandlerLeak")
			private Handler mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// Skips messages once the fragment is detached or the activity is finishing.
					if (!isAdded() || mActivity.isFinishing()) {
						return;
					}
					switch (msg.what) {

					case MSG_REGISTER_ERROR:
						dismissLoading();
						ViewUtil.showToast(mActivity, String.valueOf(msg.obj));
						break;

					case MSG_REGISTER_SUC:
						successLoading(String.valueOf(msg.obj));
						// Waits 200 ms after the success display before finishing the activity,
						// through MSG_FISNISH from the enclosing class.
						mHandler.sendEmptyMessageDelayed(MSG_FISNISH, 200);
						break;
					case MSG_FISNISH:
						mActivity.finish();
						break;
					case MSG_DISMISS:
						dismissLoading();
						break;

					}
				}
			};

			@Override
			public View onCreateView(LayoutInflater inflater,
					ViewGroup container, Bundle savedInstanceState) {
				View view = inflater.inflate(
						R.layout.reset_new_password_fragment, container, false);
				mtitil = (TextView) view.findViewById(R.id.resetpassword_title);
				textView1 = (TextView) view.findViewById(R.id.textView1);
				mtitil.setText(R.string.set_password);
				// Fills the reset_new_ps format with the app name from AccountApplication.
				textView1.setText(String.format(mActivity.getResources()
						.getString(R.string.reset_new_ps),
						AccountApplication.getAppName(mActivity)));
				mDone = (Button) view.findViewById(R.id.next);

				mOldCoin = (ImageView) view.findViewById(R.id.password_coin);
				mNewCoin = (ImageView) view
						.findViewById(R.id.new_password_coin);
				mDone.setText(R.string.done);
				mOldPsw = (EditText) view.findViewById(R.id.old_password);
				mNewPsw = (EditText) view.findViewById(R.id.new_password);
				mOldDeleteCoin = (ImageView) view
						.findViewById(R.id.password_delete);
				mNewDeleteCoin = (ImageView) view
						.findViewById(R.id.new_password_delete);
				mActivity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				mBack = (ImageView) view.findViewById(R.id.imageView1);
				mBack.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						getFragmentManager().popBackStackImmediate();
					}
				});

				mOldPsw.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {}

					@Override
					public void afterTextChanged(Editable et) {
						if (TextUtils.isEmpty(et.toString())) {
							mOldDeleteCoin.setVisibility(View.GONE);
						} else {
							mOldDeleteCoin.setVisibility(View.VISIBLE);
						}
					}
				});
				mNewPsw.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {}

					@Override
					public void afterTextChanged(Editable et) {
						if (TextUtils.isEmpty(et.toString())) {
							mNewDeleteCoin.setVisibility(View.GONE);
						} else {
							mNewDeleteCoin.setVisibility(View.VISIBLE);
						}
					}
				});

				mOldDeleteCoin.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mOldPsw.setText("");
					}
				});
				mNewDeleteCoin.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mNewPsw.setText("");
					}
				});

				mOldCoin.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// After the transformation changes, the code redraws the field and puts
						// the cursor back at the end of the text.
						if (isOldPsw) {
							mOldCoin.setImageResource(R.drawable.ic_display_on);
							mOldPsw.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
						} else {
							mOldCoin.setImageResource(R.drawable.ic_display);
							mOldPsw.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
						}
						isOldPsw = !isOldPsw;
						mOldPsw.postInvalidate();
						CharSequence text = mOldPsw.getText();
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							Selection.setSelection(spanText, text.length());
						}
					}
				});
				mNewCoin.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (isNewPsw) {
							mNewCoin.setImageResource(R.drawable.ic_display_on);
							mNewPsw.setTransformationMethod(HideReturnsTransformationMethod
									.getInstance());
						} else {
							mNewCoin.setImageResource(R.drawable.ic_display);
							mNewPsw.setTransformationMethod(PasswordTransformationMethod
									.getInstance());
						}
						isNewPsw = !isNewPsw;
						mNewPsw.postInvalidate();
						CharSequence text = mNewPsw.getText();
						if (text instanceof Spannable) {
							Spannable spanText = (Spannable) text;
							Selection.setSelection(spanText, text.length());
						}
					}
				});

				mDone.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						mOldPswText = mOldPsw.getText().toString();
						mNewPswText = mNewPsw.getText().toString();
						// Checks run in order: empty, mismatch, then length. "abc12" typed twice
						// passes the first two but is 5 long, so it gets the passwordVal toast;
						// "abcdef" twice is accepted.
						if (SDKUtil.isEmpty(mOldPswText)
								|| SDKUtil.isEmpty(mNewPswText)) {
							ViewUtil.showToast(
									mActivity,
									mActivity.getResources().getString(
											R.string.phone_passnull));
						} else {
							if (!mOldPswText.equals(mNewPswText)) {
								ViewUtil.showToast(mActivity, mActivity
										.getString(R.string.psw_not_same));
							} else if (mOldPswText.length() > 15
									|| mOldPswText.length() < 6) { 
								ViewUtil.showToast(mActivity, mActivity
										.getResources().getString(
												R.string.passwordVal));
							} else {
								showLoading();
								// The confirmed password travels as msgCon.
								new verifyCodeThread(mOldPswText).start();
							}
						}
					}
				});
				return view;
			}

			/**
			 * Registers the account and sends results both to mHandler as display strings in
			 * msg.obj and to mSignonListener as a Bundle.
			 */
			private class verifyCodeThread extends Thread {
				String msgCon;

				public verifyCodeThread(String msgCon) {
					this.msgCon = msgCon;
				}

				@Override
				public void run() {
					Handler handler = mHandler;
					// Collects the result for the listener: Reply 1 on failure, or the token
					// fields on success.
					Bundle b = new Bundle();
					String errDesc = null;
					String errCode = null;
					SignonReplyInfo signonReply = null;
					if (!NetworkUtil.isNetWorkAvailable(mActivity)) {
						b.putInt("Reply", 1);
						Message m = handler.obtainMessage(MSG_REGISTER_ERROR);
						m.obj = mActivity.getResources().getString(
								R.string.sockettimeout);
						handler.removeMessages(MSG_REGISTER_ERROR);
						handler.sendMessage(m);
						return;
					}
					// Reads appKey, appSecret, mPhoneStr, verifyCode, service and mArgs from the
					// verify fragment set as target.
					RegisterVerifyFragment owner = (RegisterVerifyFragment) getTargetFragment();
					SignonInfo signinfo = Global.getSignonInfo();
					if (signinfo == null || signinfo.getReply() != 0) {
						SignonCall signonCall = new SignonCall(owner.appKey,
								owner.appSecret, "", "");
						signinfo = signonCall.signon();
					}
					if (signinfo != null && signinfo.getReply() == 0) {
						// Request fields: phone and code from the verify step, the new password,
						// and the device id.
						HashMap<String, String> mRegisterInfo = new HashMap<String, String>();
						mRegisterInfo.put("mobilephone", owner.mPhoneStr);
						mRegisterInfo.put("authCode", owner.verifyCode);
						mRegisterInfo.put("password", msgCon);
						mRegisterInfo.put("deviceId",
								DeviceConfig.getDeviceId(mActivity));
						signonReply = owner.service
								.mobileAuthCodeRegist(mRegisterInfo);
					}
					// A detached or interrupted run ends here, so neither the handler nor the
					// listener hears of it.
					if (!isAdded() || Thread.interrupted()) {
						return;
					}
					// 超时
					if (signonReply == null) {
						b.putInt("Reply", 1);
						Message m = handler.obtainMessage(MSG_REGISTER_ERROR);
						m.obj = mActivity.getResources().getString(
								R.string.sockettimeout);
						handler.removeMessages(MSG_REGISTER_ERROR);
						handler.sendMessage(m);
					} else if (signonReply != null
							&& signonReply.getReply() != 0) {
						b.putInt("Reply", 1);
						b.putString("ErrCode", signonReply.getError()
								.getErrorCode());
						b.putString("ErrDesc", signonReply.getError()
								.getErrorName());
						errCode = signonReply.getError().getErrorCode();
						// For this error code the "AppCode" entry is removed from owner.mArgs,
						// which is the same Bundle PhoneRegisterFragment passed down.
						if ("201035".equals(errCode)) {
							owner.mArgs.remove("AppCode");
						}
						errDesc = getResources().getString(
								ErrorcodeMap.getErrorcode(errCode));
						Message m = handler.obtainMessage(MSG_REGISTER_ERROR);
						m.obj = errDesc;
						handler.sendMessage(m);
					} else if (signonReply != null
							&& signonReply.getReply() == 0) {
						// On success, Reply holds the server's 0 and the Bundle gets the token,
						// expiry, names and ids from the reply.
						b.putInt("Reply", signonReply.getReply());
						b.putString("Token", signonReply.getToken());
						b.putInt("ValidTime",
								signonReply.getTokenExpireTime());
						b.putString("Name", signonReply.getLoginName());

						b.putInt("SubscriberId",
								signonReply.getSubscriberId());
						b.putInt("CustomerId", signonReply.getCustomerId());
						b.putString("RefreshToken",
								signonReply.getRefreshToken());
						b.putInt("RefreshTokenExpiredTime",
								signonReply.getRefreshTokenExpiredTime());
						// Saves the phone and password through DatabaseUtil.insertLogin before the
						// success message is posted.
						DatabaseUtil dbUtil = DatabaseUtil.getConnection(mActivity);
						dbUtil.insertLogin(owner.mPhoneStr, msgCon);
						Message m = handler.obtainMessage(MSG_REGISTER_SUC);
						m.obj = getResources().getString(
								R.string.registerSuccess);
						handler.sendMessage(m);
					}
					// The listener gets 1 when signonReply is null or non-zero, and -1 on success.
					// A reply of 0 gives -1.
					if (mSignonListener != null) {
						mSignonListener.onSignonResult(signonReply == null
								|| signonReply.getReply() != 0 ? 1 : -1, b);
					}
				}
			}

			public void onDestroy() {
				super.onDestroy();
				// Unless the activity is already finishing, pops the back stack down to and
				// including the entry named "register_fragment".
				if (mActivity != null && !mActivity.isFinishing()) {
					mActivity.getFragmentManager().popBackStack(
							"register_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
		}
	}

}

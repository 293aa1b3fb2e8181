/*
 * Runs a password reset by mobile number across several fragments. The outer fragment checks the
 * number's form, confirms it in a dialog and asks the server to send an authentication code.
 * RegisterVerifyFragment checks the typed code and runs a 60-second resend countdown.
 * RegisterPasswordFragment then submits the new password with the number, code and device id,
 * stores the login locally and finishes the activity. Each network step runs on its own Thread,
 * signs on with AppKey and AppSecret when the cached sign-on info is missing or its reply is not
 * 0, and posts an int message to a Handler that updates the UI. Once an application-wide send
 * counter passes 3, sending goes through a four-digit random-code fragment, which starts the send
 * through its target fragment when matched.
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
import android.text.InputFilter.LengthFilter;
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
import android.view.ViewGroup.LayoutParams;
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

/**
 * First screen of the flow. Its arguments must hold AppKey and AppSecret: onCreateView reads them
 * straight away, so creating this fragment without arguments fails there.
 */
@SuppressLint("NewApi")
public class FindPasswordByMobileFragment extends BaseFragment {
    /**
     * Message codes for mHandler. GetVerifyCodeThread posts MSG_VALID_SUC once the code is sent,
     * and MSG_VALID_ERROR with a string resource id in arg1 for the toast.
     */
    private static final int MSG_VALID_SUC = 2;

    private static final int MSG_VALID_ERROR = 0;
    private TextView mTitle;
    private ImageView mCoin;
    private ImageView mBack;
    private TextView textView1;
    private Button mRegisterBtn;
    private Button mAgreementButton;
    private EditText mEditText;
    /**
     * Latest text of the number field, kept current by the TextWatcher and read again on submit.
     * It outlives the view, so onCreateView can restore it, and RandomCodeFragment reads it
     * through its target to resend.
     */
    private String mPhoneStr = "";
    private Bundle mArgs;
    private String appKey;
    private String appSecret;
    private AccountService service;
    private DatabaseUtil dbUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.register_fragmet, container, false);
        mArgs = getArguments();
        // AppKey and AppSecret are only used when GetVerifyCodeThread has to sign on again because
        // no usable cached sign-on exists.
        appKey = mArgs.getString("AppKey");
        appSecret = mArgs.getString("AppSecret");
        service = AccountApplication.mApp.mAccountService;
        dbUtil = new DatabaseUtil();
        mTitle = (TextView) view.findViewById(R.id.register_title);
        Button btn_register_rule = (Button) view.findViewById(R.id.btn_regist_rule);
        // The agreement button and check box of the shared register layout are made invisible;
        // this screen uses only the number field, the clear icon and the submit button.
        btn_register_rule.setVisibility(View.INVISIBLE);
        View isCheckRegisterRule = view.findViewById(R.id.check_regist_rule);
        isCheckRegisterRule.setVisibility(View.INVISIBLE);
        mCoin = (ImageView) view.findViewById(R.id.register_coin);
        mBack = (ImageView) view.findViewById(R.id.imageView1);
        mTitle.setText(R.string.password_findpasswd1);
        textView1 = (TextView) view.findViewById(R.id.textView1);
        textView1.setText(R.string.input_phone);
        mEditText = (EditText) view.findViewById(R.id.register_edit);
        // Looks up the same btn_regist_rule view that was made invisible above, so the listener
        // set on it later belongs to a hidden button.
        mAgreementButton = (Button) view.findViewById(R.id.btn_regist_rule);
        mRegisterBtn = (Button) view.findViewById(R.id.btn_register);
        mRegisterBtn.setText(R.string.btn_upload);

        // The clear icon empties the field; afterTextChanged then sees empty text and hides the
        // icon again.
        mCoin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mEditText.setText("");
            }
        });
        mBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FindPasswordByMobileFragment.this.getFragmentManager().popBackStackImmediate();
            }
        });
        // Submit handler. Reads the field again instead of trusting the watcher, then either shows
        // the confirm dialog or, after too many sends, the random-code check.
        mRegisterBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPhoneStr = mEditText.getText().toString();
                // Only the length and the first character are checked. An 11-character entry must
                // start with 1, a 10-character one with 0, and an 8-character one must not start
                // with 0. For example "0123456789" passes, while "0123456" (7 characters) gets the
                // phone-limit toast. Empty input gets its own toast in the next branch.
                if ((mPhoneStr.length() > 0)
                        && ((mPhoneStr.length() == 11 && mPhoneStr.startsWith("1"))
                                || (mPhoneStr.length() == 10 && mPhoneStr.startsWith("0"))
                                || (mPhoneStr.length() == 8 && !mPhoneStr.startsWith("0")))) {
                    // The counter lives on AccountApplication.mApp and is shared by every screen
                    // here; this class only ever increments it. Each accepted submit counts,
                    // whether or not the code is actually sent later.
                    AccountApplication.mApp.sendMsgTime++;
                    if (AccountApplication.mApp.sendMsgTime > 3) {
                        // Inside this class the name refers to the nested RandomCodeFragment
                        // declared last in the file. Its next button casts its target to
                        // FindPasswordByMobileFragment, so setTargetFragment(this) is required.
                        RandomCodeFragment fragment = new RandomCodeFragment();
                        fragment.setTargetFragment(FindPasswordByMobileFragment.this, 0);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.container, fragment, "random_fragment");
                        ft.addToBackStack("random_fragment");
                        ft.commit();
                    } else {
                        // The dialog shows the number for confirmation; the code is only requested
                        // when the user presses its confirm button.
                        new ConfirmPhoneDialog(mActivity, mPhoneStr).show();
                    }
                } else if (mPhoneStr.length() == 0) {
                    ViewUtil.showToast(mActivity, mActivity.getResources().getString(R.string.account_mobile_notnull));
                } else {
                    ViewUtil.showToast(mActivity, mActivity.getResources().getString(R.string.account_phonerecharge_phonelimit));
                }
            }
        });

        // Caps input at 11 characters, the longest form the submit check accepts.
        mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
        // When the view is rebuilt after coming back from the back stack, the field gets the saved
        // number back and the caret goes to its end.
        mEditText.setText(mPhoneStr);
        mEditText.setSelection(mPhoneStr.length());
        mEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps mPhoneStr in step with every edit and shows the clear icon only while
                // there is text.
                mPhoneStr = s.toString();
                if (TextUtils.isEmpty(s.toString())) {
                    mCoin.setVisibility(View.GONE);
                } else {
                    mCoin.setVisibility(View.VISIBLE);
                }
            }
        });
        mAgreementButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ProtocolFragment in the shared container with a back-stack entry, so back
                // returns here.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, new ProtocolFragment(), "protocol_fragment")
                        .addToBackStack(null).commit();
            }
        });
        return view;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Full-screen confirmation dialog bound to this fragment. It keeps the number it was created
     * with, so later edits to the field do not change what gets sent.
     */
    class ConfirmPhoneDialog extends Dialog implements OnClickListener {
        private String phoneNum;
        private TextView phoneText;
        private Button ok;
        private Button cancel;

        public ConfirmPhoneDialog(Context context, String phoneNum) {
            super(context, R.style.mydialog);
            this.phoneNum = phoneNum;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.confirm_phone_num);
            // Stretches the window to fill the screen in both directions instead of using the wrap
            // size set by the dialog style.
            getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            phoneText = (TextView) findViewById(R.id.phone);
            // Builds the prompt from the send_vertify_to format string with the number as its
            // argument.
            phoneText.setText(FindPasswordByMobileFragment.this.getString(
                    R.string.send_vertify_to, phoneNum));
            ok = (Button) findViewById(R.id.btn_confirm);
            cancel = (Button) findViewById(R.id.btn_cancel);
            ok.setOnClickListener(this);
            cancel.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Confirm dismisses the dialog, shows the loading indicator and starts the send
            // thread; the handler dismisses the indicator on success or failure. Cancel only
            // dismisses.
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
     * Created while the fragment is constructed, so messages run on the looper of that thread and
     * can touch views. It is the only place GetVerifyCodeThread results reach the UI.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_VALID_SUC:
                    dismissLoading();
                    // Adds the mobile number to this fragment's arguments bundle and hands that
                    // bundle on, so RegisterVerifyFragment receives mobile together with AppKey
                    // and AppSecret.
                    Bundle args = getArguments();
                    args.putString("mobile", mPhoneStr);
                    RegisterVerifyFragment fragment = new RegisterVerifyFragment();
                    fragment.setArguments(args);
                    // Passes this fragment's mSignonListener to the next step; the verify fragment
                    // passes it on again to the password fragment.
                    fragment.setSignonListener(mSignonListener);
                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.container, fragment, "verify_fragment");
                    ft.addToBackStack("verify_fragment");
                    ft.commit();
                    break;

                case MSG_VALID_ERROR:
                    dismissLoading();
                    // arg1 carries a string resource id: either sockettimeout or the id that
                    // ErrorcodeMap returns for the server's error code.
                    ViewUtil.showToast(mActivity, getString(msg.arg1));
                    break;
            }

        }
    };

    /**
     * Background request for an authentication code sent to msgCon, the phone number. Results
     * reach the UI only through mHandler messages.
     */
    private class GetVerifyCodeThread extends Thread {

        String msgCon;

        public GetVerifyCodeThread(String msgCon) {
            this.msgCon = msgCon;
        }

        @Override
        public void run() {
            Handler handler = mHandler;
            // Without a network connection it reports sockettimeout at once and makes no server
            // call.
            if (!NetworkUtil.isNetWorkAvailable(mActivity)) {
                Message msg = handler.obtainMessage(MSG_VALID_ERROR);
                msg.arg1 = R.string.sockettimeout;
                // Dropping any pending error message before sending means a burst of failures
                // produces one toast, not a queue of them.
                handler.removeMessages(MSG_VALID_ERROR);
                handler.sendMessage(msg);
                return;
            }
            // Reuses the global sign-on when its reply is 0. Otherwise it signs on with this
            // fragment's AppKey and AppSecret and two empty strings.
            SignonInfo signonInfo = Global.getSignonInfo();
            if (signonInfo == null || signonInfo.getReply() != 0) {
                SignonCall call = new SignonCall(appKey, appSecret, "", "");
                signonInfo = call.signon();
            }
            if (signonInfo != null && signonInfo.getReply() == 0) {
                ReplyInfo replyInfo = service.sendMobileAuthCode(signonInfo.getToken(), msgCon);
                // The request can take a while, so if the fragment was detached or the thread
                // interrupted meanwhile, nothing is posted.
                if (!isAdded() || Thread.interrupted()) {
                    return;
                }
                // A null reply is treated like a timeout.
                if (replyInfo == null) {
                    Message msg = handler.obtainMessage(MSG_VALID_ERROR);
                    msg.arg1 = R.string.sockettimeout;
                    handler.removeMessages(MSG_VALID_ERROR);
                    handler.sendMessage(msg);
                } else if (replyInfo != null && replyInfo.getReply() != 0) {
                    // A non-zero reply is turned into a string resource through ErrorcodeMap using
                    // the server error code.
                    String errorCode = replyInfo.getError().getErrorCode();
                    Message msg = handler.obtainMessage(MSG_VALID_ERROR);
                    msg.arg1 = ErrorcodeMap.getErrorcode(errorCode);
                    handler.removeMessages(MSG_VALID_ERROR);
                    handler.sendMessage(msg);
                } else if (replyInfo != null && replyInfo.getReply() == 0) {
                    // On success, pending error messages are also removed, so a stale failure
                    // toast cannot follow the move to the verify screen.
                    Message msg = handler.obtainMessage(MSG_VALID_SUC);
                    handler.removeMessages(MSG_VALID_ERROR);
                    handler.sendMessage(msg);
                }
            } else {
                // Reached when sign-on still gives null or a non-zero reply; this is reported as a
                // timeout as well.
                Message msg = handler.obtainMessage(MSG_VALID_ERROR);
                msg.arg1 = R.string.sockettimeout;
                handler.removeMessages(MSG_VALID_ERROR);
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Second screen: the user types the received code, and a resend button stays locked for a
     * 60-second countdown. The nested fragments read its fields directly through
     * getTargetFragment, so it has to stay on the back stack while they are shown.
     */
    public static class RegisterVerifyFragment extends BaseFragment {

        // From the arguments FindPasswordByMobileFragment hands over ("mobile", "AppKey", "AppSecret").
        private String mPhoneStr;
        private String appKey;
        private String appSecret;
        private AccountService service;
        private Bundle mArgs;

        /**
         * Message codes for this class's handler. MSG_FISNISH (5) is only used by
         * RegisterPasswordFragment's handler, whose own codes are 2 to 4, so they do not clash.
         */
        private static final int MSG_VALID_ERROR = 0;
        private static final int MSG_FISNISH = 5;
        private static final int MSG_REGETVERIFYCOD_TIMER = 6;
        private static final int MSG_VALID_SUC = 7;
        private TextView mTitle;
        private ImageView mBack;
        private Button mRegisterBtn;
        private EditText mEditText;
        /**
         * Code typed by the user, kept current by the TextWatcher; RegisterPasswordFragment sends
         * it as authCode.
         */
        private String verifyCode = "";
        private Button mReGetVerifycode;
        private TextView mPhoneNum;
        /**
         * Seconds left before a resend is allowed; 0 means the resend button is active.
         */
        private int countDown = 60;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.register_verifycode_fragment, container, false);
            mArgs = getArguments();
            mPhoneStr = mArgs.getString("mobile");
            appKey = mArgs.getString("AppKey");
            appSecret = mArgs.getString("AppSecret");
            service = AccountApplication.mApp.mAccountService;
            mTitle = (TextView) view.findViewById(R.id.register_title);
            mTitle.setText(R.string.password_findpasswd1);
            mEditText = (EditText) view.findViewById(R.id.vertify_edit);
            mReGetVerifycode = (Button) view.findViewById(R.id.vertify_btn);
            mRegisterBtn = (Button) view.findViewById(R.id.btn_register);
            mPhoneNum = (TextView) view.findViewById(R.id.loginname);
            mBack = (ImageView) view.findViewById(R.id.imageView1);
            mEditText.setHint(R.string.verifycode);
            mPhoneNum.setText(mPhoneStr);
            mBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RegisterVerifyFragment.this.getFragmentManager().popBackStackImmediate();
                }
            });
            mRegisterBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty input only shows a toast. Any non-empty code, up to the 6-character
                    // cap, is sent to the server for checking.
                    verifyCode = mEditText.getText().toString();
                    if (verifyCode.length() == 0) {
                        ViewUtil.showToast(mActivity,
                                mActivity.getResources().getString(R.string.verify_code_null));
                    } else {
                        showLoading_noBack();
                        new verifyCodeThread(verifyCode).start();
                    }
                }
            });
            // Limits the code to 6 characters.
            mEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
            // Restores the saved code and caret and focuses the field, so a rebuilt view keeps
            // what was typed.
            mEditText.setText(verifyCode);
            mEditText.setSelection(verifyCode.length());
            mEditText.requestFocus();
            mEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    verifyCode = s.toString();
                }
            });
            // Every time the view is built the countdown starts again at 60: the button shows
            // "60s", cannot take focus, and the first tick is posted one second later.
            countDown = 60;
            mReGetVerifycode.setFocusable(false);
            mReGetVerifycode.setText(countDown + "s");
            mHandler.sendEmptyMessageDelayed(MSG_REGETVERIFYCOD_TIMER, 1000);
            mReGetVerifycode.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks are ignored until the countdown has reached 0.
                    if (countDown == 0) {
                        AccountApplication.mApp.sendMsgTime++;
                        // Shares the application-wide send counter with the first screen. Once it
                        // passes 3, resending goes through the random-code fragment instead of
                        // sending directly.
                        if (AccountApplication.mApp.sendMsgTime > 3) {
                            // Within this class the name refers to the RandomCodeFragment nested
                            // here, which casts its target to RegisterVerifyFragment and restarts
                            // the countdown itself.
                            RandomCodeFragment fragment = new RandomCodeFragment();
                            fragment.setTargetFragment(RegisterVerifyFragment.this, 0);
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ft.replace(R.id.container, fragment, "random_fragment");
                            ft.addToBackStack("random_fragment");
                            ft.commit();
                        } else {
                            // Starts the resend without waiting for its result, then restarts the
                            // 60-second countdown straight away.
                            new ReGetVerifyCodeThread(mPhoneStr).start();
                            countDown = 60;
                            mReGetVerifycode.setText(countDown + "s");
                            Message msgtimer = mHandler.obtainMessage(MSG_REGETVERIFYCOD_TIMER);
                            mHandler.sendMessageDelayed(msgtimer, 1000);
                            mReGetVerifycode.setFocusable(false);
                        }
                    }
                }
            });

            return view;

        }

        /**
         * Bound to the thread that constructs the fragment. It handles verification results and
         * also drives the countdown by posting one delayed tick per second.
         */
        @SuppressLint("HandlerLeak")
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages that arrive after the fragment is detached or while the activity is
                // finishing are dropped. Because no further tick is posted in that case, this also
                // ends the countdown chain.
                if (!isAdded() || mActivity.isFinishing()) return;
                switch (msg.what) {
                    case MSG_VALID_ERROR:
                        dismissLoading();
                        ViewUtil.showToast(mActivity, getString(msg.arg1));
                        break;
                    case MSG_REGETVERIFYCOD_TIMER:
                        // Each tick lowers the count by one and posts the next tick. Starting from
                        // 60, the button shows 59s, 58s and so on; on the sixtieth tick the count
                        // reaches 0, the button becomes focusable again with the get-code text,
                        // and no further tick is posted.
                        countDown--;
                        if (countDown == 0) {
                            mReGetVerifycode.setFocusable(true);
                            mReGetVerifycode.setText(R.string.get_verifycode);
                            mHandler.removeMessages(MSG_REGETVERIFYCOD_TIMER);
                        } else {
                            mReGetVerifycode.setText(countDown + "s");
                            Message m = mHandler.obtainMessage(MSG_REGETVERIFYCOD_TIMER);
                            mHandler.sendMessageDelayed(m, 1000);
                        }
                        break;
                    case MSG_VALID_SUC:
                        dismissLoading();
                        // After the code is accepted, opens the password screen with this fragment
                        // as target, so it can read the phone number, code, keys and service from
                        // here.
                        RegisterPasswordFragment fragment = new RegisterPasswordFragment();
                        fragment.setSignonListener(mSignonListener);
                        fragment.setTargetFragment(RegisterVerifyFragment.this, 0);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.container, fragment, "password_fragment");
                        ft.addToBackStack("password_fragment");
                        ft.commit();
                        break;
                }
            }
        };

        /**
         * Asks the server whether msgCon is the right code for mPhoneStr. Results go to mHandler
         * as MSG_VALID_SUC or as MSG_VALID_ERROR with a string id in arg1.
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
                    Message msg = handler.obtainMessage(MSG_VALID_ERROR);
                    msg.arg1 = R.string.sockettimeout;
                    handler.removeMessages(MSG_VALID_ERROR);
                    handler.sendMessage(msg);
                    return;
                }
                SignonInfo signonInfo = Global.getSignonInfo();
                if (signonInfo == null || signonInfo.getReply() != 0) {
                    SignonCall call = new SignonCall(appKey, appSecret, "", "");
                    signonInfo = call.signon();
                }
                // replyInfo stays null when sign-on fails, so that case falls into the timeout
                // branch below.
                ReplyInfo replyInfo = null;
                if (signonInfo != null && signonInfo.getReply() == 0) {
                    replyInfo = service.checkMobileAuthCode(signonInfo.getToken(), mPhoneStr, msgCon);
                }
                // Skips posting if the fragment was detached or the thread interrupted during the
                // network calls.
                if (!isAdded() || Thread.interrupted()) {
                    return;
                }
                if (replyInfo == null) {
                    Message msg = handler.obtainMessage(MSG_VALID_ERROR);
                    msg.arg1 = R.string.sockettimeout;
                    handler.removeMessages(MSG_VALID_ERROR);
                    handler.sendMessage(msg);
                } else if (replyInfo != null && replyInfo.getReply() != 0) {
                    Message msg = handler.obtainMessage(MSG_VALID_ERROR);
                    msg.arg1 = ErrorcodeMap.getErrorcode(replyInfo.getError().getErrorCode());
                    handler.removeMessages(MSG_VALID_ERROR);
                    handler.sendMessage(msg);
                } else if (replyInfo != null && replyInfo.getReply() == 0) {
                    Message msg = handler.obtainMessage(MSG_VALID_SUC);
                    handler.removeMessages(MSG_VALID_ERROR);
                    handler.sendMessage(msg);
                }
            }

        }

        /**
         * Resend request with no result reporting. It returns silently without a network
         * connection or usable sign-on, and ignores the reply from sendMobileAuthCode; the
         * countdown is restarted by the caller regardless.
         */
        private class ReGetVerifyCodeThread extends Thread {

            String msgCon;

            public ReGetVerifyCodeThread(String msgCon) {
                this.msgCon = msgCon;
            }

            @Override
            public void run() {
                if (!NetworkUtil.isNetWorkAvailable(mActivity)) {
                    return;
                }
                SignonInfo signonInfo = Global.getSignonInfo();
                if (signonInfo == null || signonInfo.getReply() != 0) {
                    SignonCall call = new SignonCall(appKey, appSecret, "", "");
                    signonInfo = call.signon();
                }
                if (signonInfo != null && signonInfo.getReply() == 0) {
                    service.sendMobileAuthCode(signonInfo.getToken(), msgCon);
                }
            }

        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }

        /**
         * Last screen: the new password is typed twice and submitted. Its target must be the
         * RegisterVerifyFragment that opened it, because the submit thread casts getTargetFragment
         * to that type.
         */
        public static class RegisterPasswordFragment extends BaseFragment {

            /**
             * Message codes for this fragment's handler; MSG_FISNISH comes from the enclosing
             * class.
             */
            private static final int MSG_DISMISS = 2;
            private static final int MSG_REGISTER_ERROR = 3;
            private static final int MSG_REGISTER_SUC = 4;
            private TextView mTitle;
            private TextView textView1;
            private ImageView mBack;
            private ImageView mOldCoin, mOldDeleteCoin;
            private ImageView mNewCoin, mNewDeleteCoin;
            private EditText mNewPsw, mOldPsw;
            private String mOldPswText, mNewPswText;
            private Button mDone;
            /**
             * Visibility flags for the two password fields. true means the field is currently
             * masked; each eye-icon click flips its flag.
             */
            private boolean isPsw = true;
            private boolean isOldPsw = true;

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.reset_new_password_fragment, container, false);
                mDone = (Button) view.findViewById(R.id.next);
                mDone.setText(R.string.done);
                mTitle = (TextView) view.findViewById(R.id.resetpassword_title);
                mTitle.setText(R.string.password_findpasswd1);
                textView1 = (TextView) view.findViewById(R.id.textView1);
                // Fills the app name from AccountApplication into the reset_new_ps format string.
                textView1.setText(String.format(mActivity.getResources()
                        .getString(R.string.reset_new_ps), AccountApplication.getAppName(mActivity)));
                mBack = (ImageView) view.findViewById(R.id.imageView1);
                mOldPsw = (EditText) view.findViewById(R.id.old_password);
                mNewPsw = (EditText) view.findViewById(R.id.new_password);
                mOldCoin = (ImageView) view.findViewById(R.id.password_coin);
                mOldDeleteCoin = (ImageView) view.findViewById(R.id.password_delete);
                mNewCoin = (ImageView) view.findViewById(R.id.new_password_coin);
                mNewDeleteCoin = (ImageView) view.findViewById(R.id.new_password_delete);
                // Asks the window to show the soft keyboard while this screen is up.
                mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                mBack.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RegisterPasswordFragment.this.getFragmentManager().popBackStackImmediate();
                    }
                });
                // Each field's delete icon is shown only while that field has text; the delete
                // icons clear their field.
                mOldPsw.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (TextUtils.isEmpty(s.toString())) {
                            mOldDeleteCoin.setVisibility(View.GONE);
                        } else {
                            mOldDeleteCoin.setVisibility(View.VISIBLE);
                        }
                    }
                });
                mNewPsw.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (TextUtils.isEmpty(s.toString())) {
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
                        // While masked, switches to plain text and the display_on icon; otherwise
                        // masks the text again and restores the icon.
                        if (isOldPsw) {
                            mOldCoin.setImageResource(R.drawable.ic_display_on);
                            mOldPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            mOldCoin.setImageResource(R.drawable.ic_display);
                            mOldPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        isOldPsw = !isOldPsw;
                        // After the switch, redraws the field and moves the caret back to the end
                        // of the text.
                        mOldPsw.postInvalidate();
                        CharSequence t = mOldPsw.getText();
                        if (t instanceof Spannable) {
                            Spannable spanText = (Spannable) t;
                            Selection.setSelection(spanText, t.length());
                        }

                    }
                });
                mNewCoin.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isPsw) {
                            mNewCoin.setImageResource(R.drawable.ic_display_on);
                            mNewPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        } else {
                            mNewCoin.setImageResource(R.drawable.ic_display);
                            mNewPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        }
                        isPsw = !isPsw;
                        mNewPsw.postInvalidate();
                        CharSequence t = mNewPsw.getText();
                        if (t instanceof Spannable) {
                            Spannable spanText = (Spannable) t;
                            Selection.setSelection(spanText, t.length());
                        }
                    }
                });
                mDone.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both fields must be non-empty and equal. The length rule is 6 to 15
                        // characters, checked on the first field, which equals the second by then.
                        // For example "abc12" (5 characters) gets the passwordVal toast, while
                        // "abc123" passes and is submitted.
                        mOldPswText = mOldPsw.getText().toString();
                        mNewPswText = mNewPsw.getText().toString();
                        if (!SDKUtil.isEmpty(mOldPswText) && !SDKUtil.isEmpty(mNewPswText)) {
                            if (!mOldPswText.equals(mNewPswText)) {
                                ViewUtil.showToast(mActivity, mActivity.getString(R.string.psw_not_same));
                                return;
                            } else if(mOldPswText.length() > 15 || mOldPswText.length() < 6) {
                                ViewUtil.showToast(mActivity, mActivity.getResources().getString(R.string.passwordVal));
                                return;
                            }
                            showLoading();
                            // Submits the first field's text as the new password; the handler
                            // dismisses the loading indicator on error or replaces it with a
                            // success message.
                            new verifyCodeThread(mOldPswText).start();
                        } else {
                            ViewUtil.showToast(mActivity, mActivity.getResources().getString(R.string.phone_passnull));
                            return;
                        }
                    }
                });
                return view;
            }

            /**
             * Sends the reset request and, on success, saves the number and new password locally.
             * Results go to mHandler as MSG_REGISTER_ERROR or MSG_REGISTER_SUC, with the ready
             * message text in obj.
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
                        Message msg = handler.obtainMessage(MSG_REGISTER_ERROR);
                        // Unlike the other threads, messages here carry the final text in obj
                        // rather than a resource id in arg1.
                        msg.obj = mActivity.getResources().getString(R.string.sockettimeout);
                        handler.removeMessages(MSG_REGISTER_ERROR);
                        handler.sendMessage(msg);
                        return;
                    }
                    // All request data comes from the verify fragment: keys for sign-on, the phone
                    // number, the typed code and the account service.
                    RegisterVerifyFragment owner = (RegisterVerifyFragment) getTargetFragment();
                    SignonInfo signonInfo = Global.getSignonInfo();
                    if (signonInfo == null || signonInfo.getReply() != 0) {
                        SignonCall call = new SignonCall(owner.appKey, owner.appSecret, "", "");
                        signonInfo = call.signon();
                    }
                    SignonReplyInfo loginInfo = null;
                    if (signonInfo != null && signonInfo.getReply() == 0) {
                        // The server call gets mobilephone, authCode (the code typed on the verify
                        // screen), password and the device id.
                        HashMap<String, String> params = new HashMap<String, String>();
                        params.put("mobilephone", owner.mPhoneStr);
                        params.put("authCode", owner.verifyCode);
                        params.put("password", msgCon);
                        params.put("deviceId", DeviceConfig.getDeviceId(mActivity));
                        loginInfo = owner.service.mobileAuthCodeRegist(params);
                    }
                    // Skips posting if the fragment was detached or the thread interrupted during
                    // the network calls.
                    if (!isAdded() || Thread.interrupted()) {
                        return;
                    }
                    if (loginInfo == null) {
                        Message msg = handler.obtainMessage(MSG_REGISTER_ERROR);
                        msg.obj = mActivity.getResources().getString(R.string.sockettimeout);
                        handler.removeMessages(MSG_REGISTER_ERROR);
                        handler.sendMessage(msg);
                    } else if (loginInfo != null && loginInfo.getReply() != 0) {
                        String errorcode = loginInfo.getError().getErrorCode();
                        // For error code 201035 the AppCode entry is removed from the verify
                        // fragment's arguments before the error text is built.
                        if ("201035".equals(errorcode)) {
                            owner.mArgs.remove("AppCode");
                        }
                        int code = ErrorcodeMap.getErrorcode(errorcode);
                        String errormsg = getResources().getString(code);
                        Message msg = handler.obtainMessage(MSG_REGISTER_ERROR);
                        msg.obj = errormsg;
                        handler.sendMessage(msg);
                    } else if (loginInfo != null && loginInfo.getReply() == 0) {
                        // On success the number and new password are written to the local login
                        // table through a DatabaseUtil connection before the success message is
                        // posted.
                        DatabaseUtil dbUtil = DatabaseUtil.getConnection(mActivity);
                        dbUtil.insertLogin(owner.mPhoneStr, msgCon);
                        Message msg = handler.obtainMessage(MSG_REGISTER_SUC);
                        msg.obj = String.format(getResources().getString(
                                R.string.resetpassword_succ),
                                AccountApplication.getAppName(mActivity));
                        handler.sendMessage(msg);
                   }
                }

            }

            /**
             * Bound to the thread that constructs the fragment, and drops messages once the
             * fragment is detached or the activity is finishing.
             */
            @SuppressLint("HandlerLeak")
            private Handler mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (!isAdded() || mActivity.isFinishing()) return;
                    switch (msg.what) {
                        case MSG_DISMISS:
                            dismissLoading();
                            break;
                        case MSG_REGISTER_ERROR:
                            dismissLoading();
                            ViewUtil.showToast(mActivity, String.valueOf(msg.obj));
                            break;
                        case MSG_REGISTER_SUC:
                            // Shows the success text on the loading indicator, then finishes the
                            // activity 200 ms later through MSG_FISNISH.
                            successLoading(String.valueOf(msg.obj));
                            mHandler.sendEmptyMessageDelayed(MSG_FISNISH, 200);
                            break;
                        case MSG_FISNISH:
                            dismissLoading();
                            mActivity.finish();
                            break;

                    }
                }
            };

            /**
             * When this fragment is removed while the activity keeps running, it pops the back
             * stack down to and including the entry named findPasswd_fragment, if one exists. This
             * clears the find-password steps in one go instead of returning to the verify screen.
             */
            @Override
            public void onDestroy() {
                super.onDestroy();
                if (mActivity != null && !mActivity.isFinishing() && isRemoving()) {
                    mActivity.getFragmentManager().popBackStack("findPasswd_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }

        }

        /**
         * Random-code check used by RegisterVerifyFragment after repeated resends. It shows a
         * random number, and when the user types it correctly it resends the code through its
         * target and restarts the countdown there.
         */
        public static class RandomCodeFragment extends BaseFragment {

            private EditText mEditText;
            private Button mNextButton;
            private TextView mTitle;
            private ImageView mBack;
            private TextView mRandomText;
            private String mRandomCode = "";
            private String mRandomTextContent = "";

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
                View view = inflater.inflate(R.layout.randomcode_fragment, container, false);
                mTitle = (TextView) view.findViewById(R.id.random_code_title);
                mTitle.setText(R.string.main_findpass);
                mEditText = (EditText) view.findViewById(R.id.random_code_edit);
                mEditText.setFilters(new InputFilter[] { new LengthFilter(11) });
                mRandomText = (TextView) view.findViewById(R.id.textView2);
                // nextInt(9000) returns 0 to 8999, so adding 1000 gives a four-digit number from
                // 1000 to 9999. A new number is drawn each time the view is built.
                mRandomTextContent = String.valueOf(new Random().nextInt(9000) + 1000);
                mRandomText.setText(mRandomTextContent);
                mNextButton = (Button) view.findViewById(R.id.next);
                mBack = (ImageView) view.findViewById(R.id.imageView1);
                mEditText.requestFocus();
                // The typed text survives a rebuilt view, but the number it must match may have
                // changed by then.
                mEditText.setText(mRandomCode);
                mEditText.setSelection(mRandomCode.length());
                mBack.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        RandomCodeFragment.this.getFragmentManager().popBackStackImmediate();

                    }
                });
                mEditText.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        mRandomCode = s.toString();
                    }
                });
                mNextButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mRandomCode = mEditText.getText().toString();
                        // The shown number is never empty, so empty input always reaches the
                        // second branch and gets the not-null toast.
                        if (mRandomCode.equals(mRandomTextContent)) {
                            RegisterVerifyFragment owner = (RegisterVerifyFragment) getTargetFragment();
                            // Starts the resend on the verify fragment and restarts its countdown
                            // at 60. The pending tick is removed before a new one is posted, so
                            // only one chain of ticks is running. Finally this fragment pops
                            // itself.
                            owner.new ReGetVerifyCodeThread(owner.mPhoneStr).start();
                            owner.countDown = 60;
                            owner.mReGetVerifycode.setText(owner.countDown + "s");
                            owner.mHandler.removeMessages(MSG_REGETVERIFYCOD_TIMER);
                            Message msgtimer = owner.mHandler.obtainMessage(MSG_REGETVERIFYCOD_TIMER);
                            owner.mHandler.sendMessageDelayed(msgtimer, 1000);
                            owner.mReGetVerifycode.setFocusable(false);
                            mActivity.getFragmentManager().popBackStackImmediate();
                        } else if (mRandomCode.length() == 0) {
                            ViewUtil.showToast(mActivity,
                                    mActivity.getResources().getString(R.string.randomcode_notnull));
                        } else {
                            ViewUtil.showToast(mActivity,
                                    mActivity.getResources().getString(R.string.randomcode_errorl));
                        }
                    }
                });
                return view;

            }
        }

    }

    /**
     * Random-code check used by the first screen after repeated sends. Its target must be a
     * FindPasswordByMobileFragment, whose send thread it starts once the user types the shown
     * number.
     */
    public static class RandomCodeFragment extends BaseFragment {

        private EditText mEditText;
        private Button mNextButton;
        private TextView mTitle;
        private ImageView mBack;
        private TextView mRandomText;
        private String mRandomCode = "";
        private String mRandomTextContent = "";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.randomcode_fragment, container, false);
            mTitle = (TextView) view.findViewById(R.id.random_code_title);
            mTitle.setText(R.string.main_findpass);
            mEditText = (EditText) view.findViewById(R.id.random_code_edit);
            mEditText.setFilters(new InputFilter[] { new LengthFilter(11) });
            mRandomText = (TextView) view.findViewById(R.id.textView2);
            // Draws a four-digit number from 1000 to 9999 each time the view is built.
            mRandomTextContent = String.valueOf(new Random().nextInt(9000) + 1000);
            mRandomText.setText(mRandomTextContent);
            mNextButton = (Button) view.findViewById(R.id.next);
            mBack = (ImageView) view.findViewById(R.id.imageView1);
            mEditText.requestFocus();
            mEditText.setText(mRandomCode);
            mEditText.setSelection(mRandomCode.length());
            mBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    RandomCodeFragment.this.getFragmentManager().popBackStackImmediate();

                }
            });
            mEditText.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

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
                        FindPasswordByMobileFragment owner = (FindPasswordByMobileFragment) getTargetFragment();
                        // Pops itself before starting the owner's send thread. The result then
                        // arrives through the owner's handler, which moves to the verify screen on
                        // success or shows a toast on failure.
                        mActivity.getFragmentManager().popBackStackImmediate();
                        owner.new GetVerifyCodeThread(owner.mPhoneStr).start();
                    } else if (mRandomCode.length() == 0) {
                        ViewUtil.showToast(mActivity,
                                mActivity.getResources().getString(R.string.randomcode_notnull));
                    } else {
                        ViewUtil.showToast(mActivity,
                                mActivity.getResources().getString(R.string.randomcode_errorl));
                    }
                }
            });
            return view;

        }
    }
}

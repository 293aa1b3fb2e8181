/*
 * Changes the account password in two steps shown in the same container. The outer fragment checks
 * the typed old password with the server off the UI thread. On a 0 reply its handler replaces
 * itself with InputNewPasswordFragment, passing the checked text as the "OldPassword" argument.
 * That inner fragment validates the new password and its confirmation locally, then sends token,
 * old and new password to modifyPassword; success shows a message and finishes the activity three
 * seconds later. Each fragment has its own Handler and task, and a running task is cancelled when
 * its fragment is destroyed.
 */
package com.zalmevik.hitv.hicloud.account.password;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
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
import com.zalmevik.hitv.hicloud.account.global.ErrorcodeMap;
import com.zalmevik.hitv.hicloud.account.global.Global;
import com.zalmevik.hitv.hicloud.account.util.NetworkUtil;
import com.zalmevik.hitv.hicloud.account.util.ViewUtil;
import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.util.SDKUtil;

@SuppressLint({ "ResourceAsColor", "NewApi" })
public class ResetPasswdFragment extends BaseFragment {
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_ERROR = 1;
    private static final int MSG_DISMISS = 2;
    private EditText mOldPassword;
    private Button mNext;
    private CheckPasswordTask mCheckPasswordTask;
    private ImageView mBack;
    private ImageView mPasswordCoin;
    // Handed to InputNewPasswordFragment as the old password for modifyPassword, so it must hold
    // the text that passed the check.
    private String mOldPasswordText;
    
    // On success the next page gets mOldPasswordText, read when Next was tapped; the transaction
    // replaces this page in R.id.container without adding it to the back stack.
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_SUCCESS:
            	dismissLoading();
				Bundle args = new Bundle();
				// This key must match the one InputNewPasswordFragment reads when it calls
				// modifyPassword.
				args.putString("OldPassword", mOldPasswordText);
				InputNewPasswordFragment page = new InputNewPasswordFragment();
				page.setArguments(args);
				getFragmentManager().beginTransaction().replace(R.id.container, page, "input_newpasswd_fragment").commit();
                break;
            case MSG_DISMISS:
            	mActivity.finish();
                break;
            case MSG_ERROR:
            	dismissLoading();
                String text = String.valueOf(msg.obj);
                ViewUtil.showToast(mActivity, text);
                break;

            }

        }

    };
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.resetpassword_fragment, container, false);
        mNext = (Button) view.findViewById(R.id.next);
        mOldPassword = (EditText) view.findViewById(R.id.old_password);
        mOldPassword.setTextColor(getResources().getColor(R.color.color_343434));
        mBack = (ImageView) view.findViewById(R.id.imageView1);
        mPasswordCoin = (ImageView) view.findViewById(R.id.password_coin);
		// Asks for the soft keyboard to be shown when the window takes focus.
		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        mBack.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });
        
        mNext.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	// The text is captured at tap time and sent to the check; an empty field gives a
            	// toast and no request.
            	mOldPasswordText = mOldPassword.getText().toString();
                if (!SDKUtil.isEmpty(mOldPasswordText)) {
                	showLoading_noBack();
                	mCheckPasswordTask = new CheckPasswordTask();
                	mCheckPasswordTask.execute(Global.getToken(), mOldPasswordText);
                } else {                	
                    ViewUtil.showToast(mActivity, mActivity.getResources().getString(R.string.phone_passnull));                
                }
            }  
        });
        
        mPasswordCoin.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
            	mOldPasswordText = mOldPassword.getText().toString();
                // Only a type equal to the bare password variation counts as one state and is
                // switched to text class plus that variation. Any other type, including the one
                // set by the layout, is switched to the bare variation, so taps alternate between
                // these two types and the icon follows.
                if (mOldPassword.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {  
                	mOldPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); 
                	mPasswordCoin.setImageResource(R.drawable.ic_display);
                } else {  
                	mOldPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);  
                	mPasswordCoin.setImageResource(R.drawable.ic_display_on);
                }
                // Writing the captured text back and selecting its length leaves the cursor after
                // the last character once the type has changed.
                mOldPassword.setText(mOldPasswordText);
                mOldPassword.setSelection(mOldPasswordText.length());
            }
        });
        return view;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // A running check is cancelled so its result is not delivered to a destroyed fragment.
        if (mCheckPasswordTask != null && mCheckPasswordTask.getStatus() == AsyncTask.Status.RUNNING) {
        	mCheckPasswordTask.cancel(true);
        	mCheckPasswordTask = null;
        }
    }
    // Takes the access token and the old password, in that order.
    class CheckPasswordTask extends AsyncTask<String, Object, ReplyInfo> {
        @Override
        protected ReplyInfo doInBackground(String... params) {
            // Returns null without calling the service when no network is reported.
            boolean netWorkAvailable = NetworkUtil.isNetWorkAvailable(mActivity);
            if (!netWorkAvailable) {
                return null;
            }
            String accessToken = params[0];
            String password = params[1];
            return AccountApplication.mApp.mAccountService.checkPassword(accessToken,password);
        }

        @Override
        protected void onPostExecute(ReplyInfo info) {
            // The message starts as success and the outcome overwrites what and obj; null is
            // reported with the timeout text and a non-zero reply with the text mapped from its
            // error code.
            Message msg = mHandler.obtainMessage(MSG_SUCCESS);
            if (info == null) {
            	msg.what = MSG_ERROR;
                msg.obj = getString(R.string.sockettimeout);
            } else {
                if (info.getReply() != 0) {
                	msg.what = MSG_ERROR;
                    msg.obj = getString(ErrorcodeMap.getErrorcode(info.getError().getErrorCode()));
                } else {
                	msg.what = MSG_SUCCESS;
                    msg.obj = String.format(getString(R.string.resetpassword_succ), AccountApplication.getAppName(mActivity));
                }
            }

            msg.sendToTarget();
        }
    }
    
    
    // Gets the checked old password as argument "OldPassword". Its MSG constants and mHandler
    // shadow the outer ones of the same names.
    public static class InputNewPasswordFragment extends BaseFragment {
        private static final int MSG_SUCCESS = 0;
        private static final int MSG_ERROR = 1;
        private static final int MSG_DISMISS = 2;
        private TextView textView1;
        private Button mDone;
        private String mNewPasswordText;
        private String mVerigyPasswordText;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Reuses the ids of the reset layout: the field old_password holds the new password,
            // new_password holds its confirmation, and the Next button is relabelled as done.
            View view = inflater.inflate(R.layout.reset_new_password_fragment, container, false);
            TextView title=(TextView) view.findViewById(R.id.resetpassword_title);
            title.setText(R.string.set_new_password);
            textView1 = (TextView)view.findViewById(R.id.textView1);
            textView1.setText(String.format(mActivity.getResources().getString(R.string.reset_new_ps), AccountApplication.getAppName(mActivity)));
            mDone = (Button) view.findViewById(R.id.next);

            mDone.setText(R.string.done);
            mNewPassword = (EditText) view.findViewById(R.id.old_password);
            mVerigyPassword = (EditText) view.findViewById(R.id.new_password);
            mNewPassword.setTextColor(getResources().getColor(R.color.color_343434));
            mVerigyPassword.setTextColor(getResources().getColor(R.color.color_343434));
            mNewPassword.requestFocus();
            mBack = (ImageView) view.findViewById(R.id.imageView1);
            mNewPasswordCoin = (ImageView) view.findViewById(R.id.password_coin);
            mVerigyPasswordCoin = (ImageView) view.findViewById(R.id.new_password_coin);
    		mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            mBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mActivity.onBackPressed();
                }
            });
            mDone.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mNewPasswordText = mNewPassword.getText().toString();
                    mVerigyPasswordText = mVerigyPassword.getText().toString();
                    // Checks run in order and the first failure shows its toast: empty, then a
                    // length outside 6 to 15 characters, then a confirmation that differs. A
                    // 5-character password fails the length check, a 6-character one passes, and a
                    // 16-character one fails again.
                    if (SDKUtil.isEmpty(mNewPasswordText)) {
                        ViewUtil.showToast(mActivity, mActivity.getResources().getString(R.string.phone_passnull));
                    } else if (mNewPasswordText.length() > 15 || mNewPasswordText.length() < 6) {
                        ViewUtil.showToast(mActivity, mActivity.getResources().getString(R.string.passwordVal));
                    } else if (!mNewPasswordText.equals(mVerigyPasswordText)) {
                        ViewUtil.showToast(mActivity, mActivity.getResources().getString(R.string.passwordConfirmVal));
                    } else {
                        showLoading();
                        mResetPasswordTask = new ResetPasswordTask();
                        // The old password comes from the "OldPassword" argument set by the outer
                        // fragment, not from any field on this page.
                        mResetPasswordTask.execute(Global.getToken(), getArguments().getString("OldPassword"), mNewPasswordText);
                    }
                }
            });

            // The same two-state toggle as the outer page, applied to the new-password field.
            mNewPasswordCoin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mNewPasswordText = mNewPassword.getText().toString();
                    if (mNewPassword.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                        mNewPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        mNewPasswordCoin.setImageResource(R.drawable.ic_display);
                    } else {
                        mNewPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        mNewPasswordCoin.setImageResource(R.drawable.ic_display_on);
                    }
                    mNewPassword.setText(mNewPasswordText);
                    mNewPassword.setSelection(mNewPasswordText.length());
                }
            });

            // The same toggle again, applied to the confirmation field.
            mVerigyPasswordCoin.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mVerigyPasswordText = mVerigyPassword.getText().toString();
                    if (mVerigyPassword.getInputType() == InputType.TYPE_TEXT_VARIATION_PASSWORD) {
                    	mVerigyPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        mVerigyPasswordCoin.setImageResource(R.drawable.ic_display);
                    } else {
                    	mVerigyPassword.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        mVerigyPasswordCoin.setImageResource(R.drawable.ic_display_on);
                    }
                    mVerigyPassword.setText(mVerigyPasswordText);
                    mVerigyPassword.setSelection(mVerigyPasswordText.length());
                }
            });
            return view;
        }

        private ImageView mBack;
        private ImageView mNewPasswordCoin;
        private ImageView mVerigyPasswordCoin;
        private EditText mNewPassword;
        private EditText mVerigyPassword;
        private ResetPasswordTask mResetPasswordTask;

        /**
         * Shadows the outer handler; success shows the message and finishes the activity three
         * seconds later, while errors dismiss loading and toast, leaving the fields for another
         * try.
         */
        @SuppressLint("HandlerLeak")
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case MSG_SUCCESS:
                	successLoading(String.valueOf(msg.obj));
                    mHandler.sendEmptyMessageDelayed(MSG_DISMISS, 3000);
                    break;

                case MSG_DISMISS:
                	mActivity.finish();
                    break;

                case MSG_ERROR:
                	dismissLoading();
                    String text = String.valueOf(msg.obj);
                    ViewUtil.showToast(mActivity, text);
                    break;

                }

            }

        };

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mResetPasswordTask != null && mResetPasswordTask.getStatus() == AsyncTask.Status.RUNNING) {
            	mResetPasswordTask.cancel(true);
            	mResetPasswordTask = null;
            }
            // Destroying this page finishes the host activity as well, whether or not a task was
            // running or the delayed finish had already fired.
            mActivity.finish();
        }

        /**
         * Takes the access token, old password and new password, in that order.
         */
        class ResetPasswordTask extends AsyncTask<String, Object, ReplyInfo> {

            @Override
            protected ReplyInfo doInBackground(String... params) {
                // No network gives null, which onPostExecute reports with the timeout text.
                boolean netWorkAvailable = NetworkUtil.isNetWorkAvailable(mActivity);
                if (!netWorkAvailable) {
                    return null;
                }
                String accessToken = params[0];
                String oldPassword = params[1];
                String newPassword = params[2];
                return AccountApplication.mApp.mAccountService.modifyPassword(accessToken, oldPassword, newPassword);
            }

            @Override
            protected void onPostExecute(ReplyInfo info) {
                Message msg = mHandler.obtainMessage(MSG_SUCCESS);
                if (info == null) {
                	msg.what = MSG_ERROR;
                    msg.obj = getString(R.string.sockettimeout);
                } else {
                    if (info.getReply() != 0) {
                    	msg.what = MSG_ERROR;
                        // The failure text and the mapped error text are joined with no separator.
                        msg.obj = getString(R.string.resetpassword_failed) + getString(ErrorcodeMap.getErrorcode(info.getError().getErrorCode()));
                    } else {
                    	msg.what = MSG_SUCCESS;
                        // The success text is formatted with the app name from AccountApplication.
                        msg.obj = String.format(getString(R.string.resetpassword_succ), AccountApplication.getAppName(mActivity));
                    }
                }
                msg.sendToTarget();
            }
        }
    }
}

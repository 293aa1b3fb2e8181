/*
 * Lets the signed-in user confirm a mobile number by entering the code sent to it, reusing the
 * reset-password layout with a relabelled title, label, hint and button. A click checks the code
 * length on the main thread, shows the loading indicator, and runs verifyMobile on a new thread
 * with the current access token and the code. The thread turns the outcome into a message for
 * mHandler, which runs on the main thread. Success shows a confirmation, clears sendMsgTime and
 * leaves the screen 200 ms later, while errors hide the indicator and show a toast.
 */
package com.zalmevik.hitv.hicloud.account.customer;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

import java.util.HashMap;

@SuppressLint("NewApi")
public class VerifyMobileFragment extends BaseFragment {

    private TextView mTitle, mTextView1;
    private Button mBn;
    private EditText mEditText;
    private ImageView mBack;
    /**
     * Message codes passed from the worker thread to mHandler; the switch handles dismiss, success
     * and error.
     */
    private static final int MSG_DISMISS = 1;
    private static final int MSG_FINISH = 2;
    private static final int MSG_SUCCESS = 4;
    private static final int MSG_ERROR = 5;

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DISMISS:
                    dismissLoading();
                    // The dismiss arrives 200 ms after success, when the fragment may no longer be
                    // added, so the pop runs only while it still is.
                    if (isAdded()) {
                        getFragmentManager().popBackStackImmediate();
                    }
                    break;
                case MSG_SUCCESS:
                    // Resets the application-wide sendMsgTime after a successful verification.
                    AccountApplication.mApp.sendMsgTime = 0;
                    successLoading(String.valueOf(msg.obj));
                    // The delay keeps the success indicator up for 200 ms before MSG_DISMISS hides
                    // it and pops this screen.
                    mHandler.sendEmptyMessageDelayed(MSG_DISMISS,200);
                    break;
                case MSG_ERROR:
                    dismissLoading();
                    ViewUtil.showToast(mActivity, String.valueOf(msg.obj));
                    break;
            }

        }

    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.resetpassword_fragment, container, false);
        mTitle = (TextView) vw.findViewById(R.id.resetpassword_title);
        mTextView1 = (TextView) vw.findViewById(R.id.textView1);
        mBn = (Button) vw.findViewById(R.id.next);
        mEditText = (EditText) vw.findViewById(R.id.old_password);
        mBack = (ImageView) vw.findViewById(R.id.imageView1);
        mTitle.setText(R.string.verify_mobile);
        mTextView1.setText(R.string.mobile_verifycode);
        mEditText.setHint(R.string.mobile_verifycode);
        mBn.setText(R.string.btn_verify);
        mBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });
        mBn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Rejects an empty code first, then anything shorter than 6 characters: "12345"
                // gets the error toast, while "123456" or longer is sent. No upper bound or digit
                // check is applied here.
                if (mEditText.getText().toString().length() == 0) {
                    ViewUtil.showToast(mActivity, mActivity.getResources().getString(R.string.verify_code_null));
                    return;
                }
                if (mEditText.getText().toString().length() < 6) {
                    ViewUtil.showToast(mActivity, mActivity.getResources().getString(R.string.verifycodeerror));
                    return;
                }
                // Each branch of the worker below posts success or error, and both handler cases
                // hide this indicator.
                showLoading();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        ReplyInfo reply = null;
                        // Without a network the reply stays null and the user sees the
                        // socket-timeout text, the same as when the service returns null.
                        if (NetworkUtil.isNetWorkAvailable(mActivity)) {
                            HashMap<String, String> map = new HashMap<String, String>();
                            map.put("accessToken", Global.getToken());
                            // The code is read again from the field on the worker thread, so it is
                            // the text at that moment rather than the value checked above.
                            map.put("checkCode", mEditText.getText().toString());
                            reply = AccountApplication.mApp.mAccountService.verifyMobile(map);
                        }
                        // Obtained from mHandler so that sendToTarget delivers it on the main
                        // thread, where the views may be touched.
                        Message msg = mHandler.obtainMessage();
                        if (reply == null) {
                            msg.what = MSG_ERROR;
                            msg.obj = mActivity.getResources().getString(R.string.sockettimeout);
                        } else if (reply.getReply() != 0) {
                            msg.what = MSG_ERROR;
                            // A non-zero reply code counts as failure; the server's error code is
                            // mapped through ErrorcodeMap to a string resource shown in the toast.
                            msg.obj = mActivity.getResources().getString(ErrorcodeMap
                                    .getErrorcode(reply.getError().getErrorCode()));
                        } else {
                            msg.what = MSG_SUCCESS;
                            msg.obj = mActivity.getResources().getString(R.string.mobileverified);
                        }
                        msg.sendToTarget();
                    }
                }).start();

            }
        });
        return vw;
    }

}

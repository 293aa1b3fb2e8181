/*
 * Leads the user through password recovery, starting from a screen that offers recovery by phone
 * or by email. Each choice copies this fragment's arguments into a new bundle, adds findType 1 or
 * 2, replaces the container with the chosen screen and adds the step to the back stack. On the
 * email path, InputFindInfoFragment sends the typed address to findPassword on a worker thread. On
 * success its handler opens SendPassbyEmailFragment with that address and itself as the target.
 * The confirmation screen resends through the same call, reports back to the target's handler, and
 * when it is removed pops the whole flow back past the entry named "findPasswd_fragment".
 */
package com.zalmevik.hitv.hicloud.account.login;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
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
import com.zalmevik.hitv.hicloud.account.global.AccountService;
import com.zalmevik.hitv.hicloud.account.global.ErrorcodeMap;
import com.zalmevik.hitv.hicloud.account.global.Global;
import com.zalmevik.hitv.hicloud.account.util.MyLog;
import com.zalmevik.hitv.hicloud.account.util.NetworkUtil;
import com.zalmevik.hitv.hicloud.account.util.ViewUtil;
import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;
import com.zalmevik.hitv.hicloud.util.SDKUtil;

import java.util.HashMap;

@SuppressLint("NewApi")
public class FindPasswordFragment extends BaseFragment {

    private static final String TAG = "FindPasswordFragment";
    private ImageView mBack;
    private TextView phone, email;
    /**
     * Arguments this fragment was created with. Each click copies them into a fresh bundle, so the
     * child gets the caller's values plus its own findType and this fragment's arguments stay
     * unchanged.
     */
    private Bundle mBundle;
    private FindPasswordByMobileFragment mFindPasswordByMobileFragment;
    private InputFindInfoFragment mInputFindInfoFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vw = inflater.inflate(R.layout.findpassword_fragment, container, false);
        phone = (TextView) vw.findViewById(R.id.text_by_mobile);
        email = (TextView) vw.findViewById(R.id.text_by_email);
        mBack = (ImageView) vw.findViewById(R.id.imageView1);
        mBundle = getArguments();
        mBack.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStackImmediate();
            }
        });
        phone.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MyLog.d(TAG, "手机找回");
                FragmentTransaction trsc = getFragmentManager().beginTransaction();
                // A new instance is made on every click. The tag lets the manager find it, and
                // addToBackStack(null) means back returns to this chooser.
                mFindPasswordByMobileFragment = new FindPasswordByMobileFragment();
                Bundle bundle = new Bundle(mBundle);
                bundle.putInt("findType", 1);
                mFindPasswordByMobileFragment.setArguments(bundle);
                trsc.replace(R.id.container, mFindPasswordByMobileFragment, "find_by_phone_fragment");
                trsc.addToBackStack(null);
                trsc.commit();
            }
        });
        email.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                FragmentTransaction trsc = getFragmentManager().beginTransaction();
                mInputFindInfoFragment = new InputFindInfoFragment();
                Bundle bundle = new Bundle(mBundle);
                // findType 2 marks the email path, findType 1 the phone path.
                bundle.putInt("findType", 2);
                mInputFindInfoFragment.setArguments(bundle);
                trsc.replace(R.id.container, mInputFindInfoFragment, "find_by_email_fragment");
                trsc.addToBackStack(null);
                trsc.commit();

            }
        });

        return vw;
    }

    /**
     * Takes an email, requests password recovery, and on success opens
     * SendPassbyEmailFragment for that address.
     */
    public static class InputFindInfoFragment extends BaseFragment {
        private ImageView mBack;
        private TextView textView1;
        /**
         * Set from the field on each click and read later by the worker thread and by the success
         * case, which passes it on as the "email" argument; a later click replaces it.
         */
        private String mInputInfo;
        private Button mGetVerifycode;
        private EditText mInputInfoEdit;
        private TextView mTitle;

        /**
         * The nested SendPassbyEmailFragment uses these same codes to post into this handler, so
         * both screens speak one message set.
         */
        private static final int MSG_ERROR = 1;
        private static final int MSG_SUCCESS = 0;
        private static final int MSG_DISMISS = 2;
        @SuppressLint("HandlerLeak")
        private Handler mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SUCCESS:
                        // The user left this page while the request ran: there is nothing to open
                        // the confirmation screen from.
                        if (getFragmentManager() == null) {
                            break;
                        }
                        // The confirmation screen gets only the submitted email as its arguments,
                        // not the findType bundle. It is pushed onto the back stack without a
                        // name, also after the app went to the background, so it shows on return.
                        Fragment mFragment = new SendPassbyEmailFragment();
                        Bundle data = new Bundle();
                        data.putString("email", mInputInfo);
                        mFragment.setArguments(data);
                        mFragment.setTargetFragment(InputFindInfoFragment.this, 0);
                        getFragmentManager().beginTransaction()
                                .replace(R.id.container, mFragment).addToBackStack(null).commitAllowingStateLoss();
                        break;
                    // Errors only show a toast; this screen shows no loading indicator that would
                    // need hiding.
                    case MSG_ERROR:
                        ViewUtil.showToast(mActivity, String.valueOf(msg.obj));
                        break;
                }
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Reuses the reset-password layout, changing its label and title, and uses the field
            // with id old_password as the email input.
            View vw = inflater.inflate(R.layout.resetpassword_fragment, container, false);
            textView1 = (TextView) vw.findViewById(R.id.textView1);
            textView1.setText(R.string.input_email);
            mTitle = (TextView) vw.findViewById(R.id.resetpassword_title);
            mTitle.setText(R.string.password_findpasswd1);
            mBack = (ImageView) vw.findViewById(R.id.imageView1);
            mBack.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStackImmediate();
                }
            });

            mGetVerifycode = (Button) vw.findViewById(R.id.next);
            mInputInfoEdit = (EditText) vw.findViewById(R.id.old_password);
           
             mInputInfoEdit.setTextColor(getResources().getColor(
             R.color.color_343434));
            mInputInfoEdit.setHint(R.string.email_hint);
            // Plain text class with no password variation, so the address shows as typed.
            mInputInfoEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            // Caps the address at 50 characters; the filter cuts off longer input.
            InputFilter[] filters = {new LengthFilter(50)};
            mInputInfoEdit.setFilters(filters);
            mGetVerifycode.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mInputInfo = mInputInfoEdit.getText().toString();
                    // Only emptiness is checked; any non-empty text starts a new request thread.
                    if(SDKUtil.isEmpty(mInputInfo)){
                        ViewUtil.showToast(mActivity,
                                mActivity.getResources().getString(R.string.email_notnull));
                    } else {
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                ReplyInfo reply = null;
                                if (NetworkUtil.isNetWorkAvailable(mActivity)) {
                                    AccountService mAccountService = AccountApplication.mApp.mAccountService;
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("accessToken", Global.getToken());
                                    // The same input goes in as both loginName and email.
                                    map.put("loginName", mInputInfo);
                                    map.put("email", mInputInfo);
                                    reply = mAccountService.findPassword(map);
                                }
                                // Starts as success and gets its final code in each branch below;
                                // it goes through this fragment's handler, so it is handled on the
                                // main thread.
                                Message msg = mHandler.obtainMessage(MSG_SUCCESS);
                                // A null reply covers both no network and no answer from the
                                // service, and the toast shows the socket-timeout text for it.
                                if (reply == null) {
                                    msg.what = MSG_ERROR;
                                    msg.obj = mActivity.getResources().getString(R.string.sockettimeout);
                                } else if (reply.getReply() != 0) {
                                    msg.what = MSG_ERROR;
                                    msg.obj = mActivity.getResources().getString(ErrorcodeMap.getErrorcode(reply.getError()
                                            .getErrorCode()));
                                } else {
                                    msg.what = MSG_SUCCESS;
                                }
                                msg.sendToTarget();
                            }
                        }).start();
                    }

                }
            });
            return vw;
        }

        /**
         * Confirmation screen for the email path: it shows the address from its "email" argument
         * and a button that sends the recovery request again for that address. It has to be opened
         * with an InputFindInfoFragment as its target, since the resend posts through that
         * fragment's handler.
         */
        public static class SendPassbyEmailFragment extends BaseFragment {

            private TextView mTitle;
            private String email;
            private ImageView mBack;

            @Override
            public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                     Bundle savedInstanceState) {
                if (getArguments() != null) {
                    // Without arguments email stays null and is used as is in the message and in
                    // the resend.
                    email = getArguments().getString("email");
                }
                // Same layout as VerifyEmailFragment, with the title replaced by the find-password
                // title.
                View vw = inflater.inflate(R.layout.verify_email_fragment, container, false);
                mTitle = (TextView) vw.findViewById(R.id.title);
                mTitle.setText(R.string.password_findpasswd1);
                        mBack = (ImageView) vw.findViewById(R.id.imageView1);
                        mBack.setOnClickListener(new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                getFragmentManager().popBackStackImmediate();
                            }
                        });

                Button btn = (Button) vw.findViewById(R.id.btn_back);

                TextView send1 = (TextView) vw.findViewById(R.id.textView1);
                send1.setText(getString(R.string.emailsend1, email));

                btn.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        MyLog.d("VerifyEmail", v.getClass().getName());
                        // Unlike the button in VerifyEmailFragment, this one does not go back: it
                        // repeats the findPassword call with the same address on a worker thread.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                ReplyInfo reply = null;
                                if (NetworkUtil.isNetWorkAvailable(mActivity)) {
                                    AccountService mAccountService = AccountApplication.mApp.mAccountService;
                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("accessToken", Global.getToken());
                                    map.put("loginName", email);
                                    map.put("email", email);
                                    reply = mAccountService.findPassword(map);
                                }
                                // Posts to the handler of the InputFindInfoFragment that opened it, so
                                // errors appear as toasts there. A successful resend pushes one
                                // more SendPassbyEmailFragment onto the back stack.
                                Message msg = ((InputFindInfoFragment) getTargetFragment()).mHandler.obtainMessage(MSG_SUCCESS);
                                if (reply == null) {
                                    msg.what = MSG_ERROR;
                                    msg.obj = mActivity.getResources().getString(R.string.sockettimeout);
                                } else if (reply.getReply() != 0) {
                                    msg.what = MSG_ERROR;
                                    msg.obj = mActivity.getResources().getString(ErrorcodeMap.getErrorcode(reply.getError()
                                            .getErrorCode()));
                                } else {
                                    msg.what = MSG_SUCCESS;
                                }
                                msg.sendToTarget();
                            }
                        }).start();
                    }
                });
                vw.requestFocus();
                return vw;
            }

            /**
             * Pops the back stack up to and including the entry named "findPasswd_fragment". Every
             * transaction in this class adds a null name, so that name must come from the
             * transaction that opened this flow. Only done when this screen itself is removed, and
             * not when the activity is destroyed or recreated (also for a page kept under a resent
             * one): then the manager has saved its state or is destroyed and the pop would throw.
             */
            @Override
            public void onDestroy() {
                super.onDestroy();
                if (isRemoving() && !getFragmentManager().isDestroyed()) {
                    getFragmentManager().popBackStack("findPasswd_fragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }

        }
    }
}

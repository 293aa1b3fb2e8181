/*
 * Asks the user to confirm logging out and, on confirm, sends the logout request off the UI thread
 * with the stored token and device id. LogOutTask retries the service call, then builds a message
 * for mHandler on the main thread. On success it first wipes the saved refresh token, the stored
 * password and the global sign-on and customer info. mHandler shows the result, broadcasts the
 * logout action and finishes the activity 200 ms later, or dismisses loading and shows a toast on
 * failure.
 */
package com.zalmevik.hitv.hicloud.account.logout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalmevik.hitv.hicloud.account.AccountApplication;
import com.zalmevik.hitv.hicloud.account.R;
import com.zalmevik.hitv.hicloud.account.activity.BaseFragment;
import com.zalmevik.hitv.hicloud.account.data.DatabaseUtil;
import com.zalmevik.hitv.hicloud.account.global.ErrorcodeMap;
import com.zalmevik.hitv.hicloud.account.global.Global;
import com.zalmevik.hitv.hicloud.account.util.NetworkUtil;
import com.zalmevik.hitv.hicloud.account.util.ViewUtil;
import com.zalmevik.hitv.hicloud.bean.account.ReplyInfo;

import java.util.HashMap;

@SuppressLint("NewApi")
public class LogoutFragment extends BaseFragment {
    public static final String TAG = "LogoutActivity";
    private static final int MSG_SUCCESS = 0;
    private static final int MSG_ERROR = 1;
    private static final int MSG_DISMISS = 2;
    private Button mOK;
    private Button mCancel;
    private LogOutTask mLogOutTask;

    
    /**
     * Both the task's outcome and the delayed dismiss arrive here; on success the broadcast is
     * sent first and the activity finishes 200 ms after it.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SUCCESS:
                	successLoading(String.valueOf(msg.obj));
    				Intent intent3 = new Intent("com.zalmevik.hitv.hicloud.account.LOGOUT");	
    				mActivity.sendBroadcast(intent3);
                    mHandler.sendEmptyMessageDelayed(MSG_DISMISS, 200);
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
    	View view = inflater.inflate(R.layout.exit_dialog_account, container, false);
    	mOK = (Button) view.findViewById(R.id.btn_confirm);
    	mCancel = (Button) view.findViewById(R.id.btn_cancel);
    	
    	mOK.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// Loading is shown before the task starts; every task outcome ends in a message
    			// that either turns it into success or dismisses it.
    			showLoading();
                mLogOutTask = new LogOutTask();
                mLogOutTask.execute(Global.getToken(), Global.getDeviceId());
    		}
    	});
    	mCancel.setOnClickListener(new OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			// Cancel only pops the back stack; no request is sent.
    			getFragmentManager().popBackStackImmediate();
    		}
    	});
    	return view;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a task still RUNNING is cancelled; under AsyncTask's contract a cancelled task does
        // not run onPostExecute, so no message is posted after the fragment is gone.
        if (mLogOutTask != null && mLogOutTask.getStatus() == AsyncTask.Status.RUNNING) {
        	mLogOutTask.cancel(true);
            mLogOutTask = null;
        }
    }
    
    class LogOutTask extends AsyncTask<String, Object, ReplyInfo> {
        @Override
        protected ReplyInfo doInBackground(String... params) {
            boolean netWorkAvailable = NetworkUtil.isNetWorkAvailable(mActivity);
            if (!netWorkAvailable) {
                return null;
            }
            
            ReplyInfo info = null;
            // At most three attempts, stopping at the first reply of 0; after three failures the
            // last result is returned, so a null third attempt shows the timeout text even if
            // earlier attempts gave error replies.
            for (int i=0; i<3; i++) {
				HashMap<String,String> map = new HashMap<String, String>();
				map.put("accessToken", params[0]);
				map.put("deviceId", params[1]);
				info = AccountApplication.mApp.mAccountService.logout(map);
				if (info != null && info.getReply() == 0) {
					break;
				} 
			}
            return info;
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
                    msg.obj = getString(R.string.logout_failed) + "\n" + getString(ErrorcodeMap.getErrorcode(info.getError().getErrorCode()));
                } else {
                	msg.what = MSG_SUCCESS;
                    msg.obj = getString(R.string.logout_succ);
                    // Local sign-in state is cleared only after the server accepted the logout.
                    SharedPreferences sharepreference = AccountApplication.getContext().getSharedPreferences("refreshToken", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharepreference.edit();
                    editor.clear();
                    editor.commit();  
                	DatabaseUtil.getConnection(AccountApplication.getContext()).updatePassword("", "");
					Global.setSignonInfo(null);
					Global.setCustomerInfo(null);
				}
            }

            msg.sendToTarget();
        }
    }
}

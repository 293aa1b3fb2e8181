package com.zalmevik.hiphone.payment.request;

import android.os.AsyncTask;
import android.os.Handler;

import java.util.HashMap;

/**
 * One payment server request run in the background; its reply bean is posted to the handler
 * as msg.obj with msg.what = the index given in setTaskInfo.
 */
public abstract class ChcaHttpTask extends AsyncTask<HashMap<String, String>, Void, Object> {
    private Handler mHandler;
    private int mIndex;

    public void setTaskInfo(Handler handler) {
        mHandler = handler;
    }

    public void setTaskInfo(Handler handler, int index) {
        mHandler = handler;
        mIndex = index;
    }

    protected abstract Object request(HashMap<String, String> params);

    @Override
    protected Object doInBackground(HashMap<String, String>... params) {
        return request(params.length > 0 ? params[0] : new HashMap<String, String>());
    }

    @Override
    protected void onPostExecute(Object result) {
        if (mHandler != null) {
            mHandler.obtainMessage(mIndex, result).sendToTarget();
        }
    }
}

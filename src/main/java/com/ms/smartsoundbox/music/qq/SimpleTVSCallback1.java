package com.ms.smartsoundbox.music.qq;

import com.ms.smartsoundbox.utils.Logger;
import com.tencent.ai.tvs.core.common.TVSCallback1;

/**
 * TVS callback with a result that logs the action and its result; subclasses describe the result
 * in loggableResult, which onSuccess calls.
 */
public class SimpleTVSCallback1<T> implements TVSCallback1<T> {
    private static final String TAG = "SimpleTVSCallback1";
    protected final String mAction;

    public SimpleTVSCallback1(String action) {
        mAction = action;
    }

    protected String loggableResult(T result) {
        return String.valueOf(result);
    }

    @Override
    public void onSuccess(T result) {
        Logger.d(TAG, mAction + " onSuccess: " + loggableResult(result));
    }

    @Override
    public void onError(int code) {
        Logger.d(TAG, mAction + " onError: " + code);
    }
}

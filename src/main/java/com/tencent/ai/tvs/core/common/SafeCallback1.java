package com.tencent.ai.tvs.core.common;

/**
 * Passes results on to the wrapped callback; a null callback drops them.
 */
public class SafeCallback1<T> implements TVSCallback1<T> {
    private final TVSCallback1<T> callback;

    public SafeCallback1(TVSCallback1<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    @Override
    public void onError(int code) {
        if (callback != null) {
            callback.onError(code);
        }
    }
}

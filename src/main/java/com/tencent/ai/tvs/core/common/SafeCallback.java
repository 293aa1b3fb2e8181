package com.tencent.ai.tvs.core.common;

/**
 * Passes results on to the wrapped callback; a null callback drops them.
 */
public class SafeCallback implements TVSCallback {
    private final TVSCallback callback;

    public SafeCallback(TVSCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void onError(int code) {
        if (callback != null) {
            callback.onError(code);
        }
    }
}

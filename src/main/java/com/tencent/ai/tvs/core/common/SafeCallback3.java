package com.tencent.ai.tvs.core.common;

/**
 * Passes results on to the wrapped callback; a null callback drops them.
 */
public class SafeCallback3<A, B, C> implements TVSCallback3<A, B, C> {
    private final TVSCallback3<A, B, C> callback;

    public SafeCallback3(TVSCallback3<A, B, C> callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(A a, B b, C c) {
        if (callback != null) {
            callback.onSuccess(a, b, c);
        }
    }

    @Override
    public void onError(int code) {
        if (callback != null) {
            callback.onError(code);
        }
    }
}

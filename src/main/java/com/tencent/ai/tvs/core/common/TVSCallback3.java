package com.tencent.ai.tvs.core.common;

/**
 * Result of a TVS call that returns three values.
 */
public interface TVSCallback3<A, B, C> {
    void onSuccess(A a, B b, C c);

    void onError(int code);
}

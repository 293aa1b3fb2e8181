package com.tencent.ai.tvs.core.common;

/**
 * Result of a TVS call that returns one value.
 */
public interface TVSCallback1<T> {
    void onSuccess(T result);

    void onError(int code);
}

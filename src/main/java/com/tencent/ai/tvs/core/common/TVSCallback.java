package com.tencent.ai.tvs.core.common;

/**
 * Result of a TVS call that returns no data.
 */
public interface TVSCallback {
    void onSuccess();

    void onError(int code);
}

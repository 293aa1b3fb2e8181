/*
 * Callback that receives either a result value or an integer error code.
 */
package com.ms.smartsoundbox.cloud.aiotmgr;

/**
 * aiot 回调接口
 *
 */
public interface AiotCallback<DATA> {
    void onSuccess(DATA data);

    void onFailure(int errCode);
}

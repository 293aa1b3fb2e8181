// Stand-in for the maker's smart-home SDK reply base: status "0" ok, "1" failed with errorInfo.
package com.zalmevik.smarthome.sdk.bean.global;

import com.hmct.cloud.sdk.bean.global.ErrorInfo;

public class BaseInfo {
    private String status = "0";
    private ErrorInfo errorInfo;

    public String getStatus() { return status; }
    public ErrorInfo getErrorInfo() { return errorInfo; }

    /** Marks this reply failed with a numeric error code. */
    public void fail(String code, String name) {
        status = "1";
        errorInfo = new ErrorInfo(code, name);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{status=" + status + (errorInfo == null ? "" : ", " + errorInfo) + "}";
    }
}

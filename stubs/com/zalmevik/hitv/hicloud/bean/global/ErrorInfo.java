// Stand-in for the maker's hicloud SDK error bean (code + name of a failed reply).
package com.zalmevik.hitv.hicloud.bean.global;

public class ErrorInfo {
    private String errorCode;
    private String errorName;

    public ErrorInfo() {
    }

    public ErrorInfo(String errorCode, String errorName) {
        this.errorCode = errorCode;
        this.errorName = errorName;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorName() {
        return errorName;
    }

    public void setErrorName(String errorName) {
        this.errorName = errorName;
    }

    @Override
    public String toString() {
        return "ErrorInfo{" + errorCode + ", " + errorName + "}";
    }
}

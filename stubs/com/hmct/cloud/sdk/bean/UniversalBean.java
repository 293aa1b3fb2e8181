// Stand-in for the maker's cloud SDK generic HTTP reply (success flag, body text, error text).
package com.hmct.cloud.sdk.bean;

public class UniversalBean {
    private boolean success;
    private String result = "";
    private String errorMsg = "";

    public UniversalBean() {
    }

    public UniversalBean(boolean success, String result, String errorMsg) {
        this.success = success;
        this.result = result;
        this.errorMsg = errorMsg;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getResult() {
        return result;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "UniversalBean{" + success + ", " + result + ", " + errorMsg + "}";
    }
}

// Stand-in for the maker's cloud SDK error bean; one type with the hicloud account SDK's ErrorInfo.
package com.hmct.cloud.sdk.bean.global;

public class ErrorInfo extends com.zalmevik.hitv.hicloud.bean.global.ErrorInfo {
    public ErrorInfo() {
    }

    public ErrorInfo(String errorCode, String errorName) {
        super(errorCode, errorName);
    }
}

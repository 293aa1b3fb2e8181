package com.zalmevik.hiphone.payment.bean;

import com.zalmevik.hitv.hicloud.bean.global.ErrorInfo;

/** Base of every parsed payment server reply: carries the error, if any. */
public class ChcaDataReply {
    private ErrorInfo errorInfo;

    public ErrorInfo getErrorInfo() { return errorInfo; }
    public void setErrorInfo(ErrorInfo errorInfo) { this.errorInfo = errorInfo; }
}

package com.zalmevik.hiphone.payment.bean;

/** Reply of "Md5Verification": whether the calling app's signature key is accepted. */
public class Md5VerificationResult extends ChcaDataReply {
    private String verifyResult;
    private int resultCode;

    public String getVerifyResult() { return verifyResult; }
    public void setVerifyResult(String verifyResult) { this.verifyResult = verifyResult; }
    public int getResultCode() { return resultCode; }
    public void setResultCode(int resultCode) { this.resultCode = resultCode; }
}

/*
 * Holds the upload reply's platform access url, pay info id and an int result, on top of the base
 * reply's error info.
 */
package com.zalmevik.hiphone.payment.bean;

/** Reply of "UploadTradeInfo": the pay platform's access url (decrypted) and the pay info id. */
public class UploadTradeInfoResult extends ChcaDataReply {
    private String platFormAccessUrl;
    private String payInfoId;
    /**
     * Primitive int, so it reads 0 until set.
     */
    private int mUploadTradeInfoResult;

    public String getPlatFormAccessUrl() { return platFormAccessUrl; }
    public void setPlatFormAccessUrl(String platFormAccessUrl) { this.platFormAccessUrl = platFormAccessUrl; }
    public String getPayInfoId() { return payInfoId; }
    public void setPayInfoId(String payInfoId) { this.payInfoId = payInfoId; }
    public int getmUploadTradeInfoResult() { return mUploadTradeInfoResult; }
    public void setmUploadTradeInfoResult(int result) { this.mUploadTradeInfoResult = result; }
}

package com.zalmevik.hiphone.payment.bean;

/** One white-listed app: package name and its MD5 key. */
public class WhiteListInfo {
    private String packageName;
    private String md5Key;

    public void setPackageName(String packageName) { this.packageName = packageName; }
    public void setMd5Key(String md5Key) { this.md5Key = md5Key; }
}

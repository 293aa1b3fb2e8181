package com.zalmevik.hiphone.webappbase.util;

/** Told the IP address a CDN host name resolves to ("" when it does not resolve). */
public interface GetWangSuIPCallback {
    void getWangSuIPStr(String ip);
}

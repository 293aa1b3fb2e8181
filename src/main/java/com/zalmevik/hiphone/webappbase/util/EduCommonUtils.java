package com.zalmevik.hiphone.webappbase.util;

import java.net.InetAddress;

/** URL parameter editing and CDN host look-up of the player. */
public class EduCommonUtils {

    /** Sets key=value in the url's query, replacing an existing value or appending the pair. */
    public static String replaceURLParamValue(String url, String key, String value) {
        String cleared = deleteURLParamValue(url, key);
        return cleared + (cleared.contains("?") ? "&" : "?") + key + "=" + value;
    }

    /** Removes every key=... pair from the url's query. */
    public static String deleteURLParamValue(String url, String key) {
        int q = url.indexOf('?');
        if (q < 0) {
            return url;
        }
        StringBuilder sb = new StringBuilder();
        for (String pair : url.substring(q + 1).split("&")) {
            if (pair.isEmpty() || pair.equals(key) || pair.startsWith(key + "=")) {
                continue;
            }
            sb.append(sb.length() == 0 ? "" : "&").append(pair);
        }
        return sb.length() == 0 ? url.substring(0, q) : url.substring(0, q + 1) + sb;
    }

    /** Resolves host in the background and hands its address to the callback. */
    public static void getWangsuIP(final String host, final GetWangSuIPCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String ip = "";
                try {
                    ip = InetAddress.getByName(host).getHostAddress();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.getWangSuIPStr(ip);
            }
        }).start();
    }
}

package com.zalmevik.hiphone.webappbase.util;

import java.security.MessageDigest;

/** Signs page urls: adds the time and an MD5 signature of the url with the app secret. */
public class HttpUtil {
    public static String getSignUrl(String url) {
        if (url == null) {
            return null;
        }
        String timed = url + (url.contains("?") ? "&" : "?") + "timeStamp=" + System.currentTimeMillis() / 1000;
        return timed + "&sign=" + md5(timed + UtilTools.getAAAppsecret(null));
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}

// Stand-in for the maker's native (JNI) helper of the web container: clock, stream secret, MD5.
package com.zalmevik.hicloud.edca.mobile;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class JniUtils {
    public static long getNowInSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /** The per-sign-on stream secret: derived from the sign-on string. */
    public static String getSecurityFlag(String signStr) {
        return md5("secret:" + signStr).substring(0, 16);
    }

    public static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Reports whether a string is null or has zero length, and the opposite.
 */
package com.zalmevik.hiphone.payment.security;

/** Null-or-empty checks. */
public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(String str) {
        return !isEmpty(str);
    }
}

/*
 * Holds the app key and secret as string constants for request signing.
 */
package com.ms.smartsoundbox.constant;

/**
 * 签名验证需要用到的常量
 */

public class SignConstant {
    public static final String APP_KEY = "YOUR_APP_KEY";
    public static final String APP_SECRET = "YOUR_APP_SECRET";
}

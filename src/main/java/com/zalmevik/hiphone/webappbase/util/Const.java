package com.zalmevik.hiphone.webappbase.util;

/** Keys of the sign-on requests and the account settings. */
public class Const {
    public static final String DEVICE_ID = "deviceId";
    public static final String APP_KEY = "appKey";
    public static final String APP_SECRET = "appSecret";
    public static final String REFRESHTOKEN = "refreshToken";
    public static final String DEVICE_UUID = "deviceUUID";
    public static final String LOG_DOMAINNAME = "account.service.example";
    public static final String PAYMENT_ACCOUNT = "payment";

    /** App key and secret of the library's own account client. */
    public static class AAA {
        public static final String EDU_APPKEY = "YOUR_APP_KEY";
        public static final String EDU_APPSECRET = "YOUR_APP_SECRET";
    }
}

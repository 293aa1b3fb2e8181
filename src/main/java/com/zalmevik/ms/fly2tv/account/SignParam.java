/*
 * Holds shared string constants: request parameter names, login, settings and registration page
 * URLs on the account portal, and action strings for profile picture updates, logout and new
 * customers. The parameter-name fields are not final, so any code can reassign them at runtime.
 */
package com.zalmevik.ms.fly2tv.account;

public class SignParam
{
    public static String APP_KEY = "appKey";
    public static String APP_SECRET = "appSecret";
    public static String Device_UUID = "devSerial";

    /**
     * The values deviceId and devSerial match the keys that SignonManager.createSignOnFlag writes
     * literally into its request map.
     */
    public static String Device_ID = "deviceId";
    public static String Login_Name = "loginName";
    public static String Pass_Word = "password";
    public static String Quert_Type = "queryType";
    public static String RefreshToken = "refreshToken";

    public static final String URL_LOGIN_IN = "http://portal.account-service.example/mobile/spa/login?distributeId=2001&serverCode=9006";
    public static final String URL_PERCENTER = "http://portal.account-service.example/mobile/spa/setting?distributeId=2001&serverCode=9006";
    public static final String URL_REGISTER = "http://portal.account-service.example/mobile/spa/register?distributeId=2001&serverCode=9006";


    public static final String NewProfileAction = "com.zalmevik.hitv.hicloud.account.UPDATE_PIC";
    public static final String LogoutAction = "com.zalmevik.hitv.hicloud.account.LOGOUT";
    public static final String NewCustomerAction = "com.zalmevik.hitv.hicloud.account.NEW_CUSTOMER";
}

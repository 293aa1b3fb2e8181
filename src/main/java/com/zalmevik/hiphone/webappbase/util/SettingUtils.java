/*
 * Static helpers that read and write app settings, opening the preferences file from the passed
 * Context on every call, so the class caches nothing itself. Fixed-key accessors sit beside the
 * custom-value methods, which accept any key in the same file. Some writes use apply, which
 * returns at once and saves in the background; others use commit, which writes before returning.
 * Readers see the new value at once in both cases. Methods wrapped in try/catch print the stack
 * trace and fall back to an empty string instead of throwing.
 */
package com.zalmevik.hiphone.webappbase.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

/**
 * Every setting lives in the one preferences file "edu_settings", opened in private mode.
 * Getters return their listed default when a key has never been written.
 */
public class SettingUtils {
    private static final String SP_SETTINGS = "edu_settings";
    private static final String KEY_DEFAULT_VIDEO_QUALITY = "KEY_DEFAULT_VIDEO_QUALITY";
    /**
     * KEY_ACCOUNT_BIND_PHONE, KEY_COLLECTION_STATUS, KEY_MEDIAID and KEY_AR_PREFS have no accessor
     * here; saveCustomValue and getCustomValue can use them because they share the same file.
     */
    public static final String KEY_ACCOUNT_BIND_PHONE = "KEY_ACCOUNT_BIND_PHONE";
    public static final String KEY_COLLECTION_STATUS = "KEY_COLLECTION_STATUS";
    public static final String KEY_MEDIAID = "KEY_MEDIAID";
    /**
     * The text actually stored in the file is "KEY_PRODUCT_NAME", so anything inspecting the
     * preferences must look for that string.
     */
    private static final String KEY_SECURITY_RC4KEY = "KEY_PRODUCT_NAME";
    public static final String KEY_AR_PREFS = "KEY_AR_PREFS";
    public static final String KEY_SIGNONINFO = "KEY_SIGNONINFO";
    public static final String KEY_USERINFO = "KEY_USERINFO";
    private static final String TAG = "SettingUtils";
    private static final String KEY_SERVER_CODE = "KEY_SERVER_CODE";
    private static final String KEY_IS_WIFI_ONLY = "KEY_IS_WIFI_ONLY";
    private static final String KEY_IS_FIRST_OPEN = "KEY_IS_FIRST_OPEN";
    private static final String KEY_UUID = "KEY_UUID";
    private static final String KEY_AD_PIC_URL = "KEY_AD_PIC_URL";
    private static final String KEY_NO_WIFI_PLAY = "KEY_NO_WIFI_PLAY";
    /**
     * Values for KEY_NO_WIFI_PLAY; setNoWifiPlay stores any int it is given without checking it
     * against these three.
     */
    public static final int NO_WIFI_PLAY = 1;
    public static final int NO_WIFI_NOT_PLAY = 2;
    public static final int NO_WIFI_PLAY_NOT_SET = 0;

    /**
     * Flags are kept as strings, not booleans, so they can go through saveCustomValue;
     * isAutoSkipHeader counts only the exact text "1" as on.
     */
    public static final String AUTO_SKIP_HEADER = "1";
    public static final String MEDIA_COLLECTED = "1";
    public static final String NOT_AUTO_SKIP_HEADER = "0";

    public static final String KEY_AUTO_SKIP_HEADER = "KEY_AUTO_SKIP_HEADER";
    public static void setAdPicUrl(Context context, String url){
        // TextUtils.isEmpty is true for both null and "", so an empty url leaves the stored one in
        // place and this setter cannot clear it.
        if(!TextUtils.isEmpty(url)){
            context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).edit().putString(KEY_AD_PIC_URL, url).apply();
        }
    }

    public static String getAdPicUrl(Context context){
        return context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).getString(KEY_AD_PIC_URL, "");
    }

    public static String getUUID(Context context){
        return context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).getString(KEY_UUID, "");
    }

    public static void setUUID(Context context, String uuid){
        // Same guard as setAdPicUrl: a null or empty id is ignored and the saved id survives.
        if(!TextUtils.isEmpty(uuid)){
            context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).edit().putString(KEY_UUID, uuid).apply();
        }
    }


    public static void setServerCode(Context context, int code) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_SERVER_CODE, code);
        editor.commit();
    }

    public static int getServerCode(Context context) {
        return context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).getInt(KEY_SERVER_CODE, 0);
    }

    public static void setIsWifiOnly(Context context, boolean isWifiOnly) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_WIFI_ONLY, isWifiOnly);
        editor.apply();
    }

    public static void setNoWifiPlay(Context context, int isNoWifiPlay) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_NO_WIFI_PLAY, isNoWifiPlay);
        editor.apply();
    }

    public static int getIsNoWifiPlay(Context context) {
        // The unset result, NO_WIFI_PLAY_NOT_SET (0), differs from both NO_WIFI_PLAY and
        // NO_WIFI_NOT_PLAY.
        return context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).getInt(KEY_NO_WIFI_PLAY, NO_WIFI_PLAY_NOT_SET);
    }

    public static void saveDefaultVideoQuality(Context context, int quality) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putInt(KEY_DEFAULT_VIDEO_QUALITY, quality);
        editor.commit();
    }

    public static int getDefaultVideoQuality(Context context) {
        return context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).getInt(KEY_DEFAULT_VIDEO_QUALITY, 11);
    }


    public static boolean getIsWifiOnly(Context context) {
        return context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).getBoolean(KEY_IS_WIFI_ONLY, false);
    }

    /**
     * Any key is accepted, including the fixed ones above, so saving under KEY_USERINFO replaces
     * the customer info.
     */
    public static void saveCustomValue(Context context, String key, String value) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).edit();
            editor.putString(key, value).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * getString throws ClassCastException when the key holds a non-string, for example
     * KEY_SERVER_CODE, which holds an int; that is caught here and "" comes back, the same as for
     * a missing key.
     */
    public static String getCustomValue(Context context, String key) {
        String result = "";
        try {
            result = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Removing a fixed key makes its getter return its default again.
     */
    public static void removeCustomValue(Context context, String key) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).edit();
            editor.remove(key).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setShowNetConfirm(Context context, boolean flag) {
        SharedPreferences.Editor editor = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).edit();
        editor.putBoolean(KEY_IS_FIRST_OPEN, flag);
        editor.commit();
    }

    /**
     * Share-app builds never show the confirmation, whatever was stored. Otherwise the flag is
     * kept under KEY_IS_FIRST_OPEN and reads true until setShowNetConfirm(context, false) is
     * called.
     */
    public static boolean isShowNetConfirm(Context context) {
        if (UtilTools.isShareApp(context)) {
            return false;
        }
        return context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).getBoolean(KEY_IS_FIRST_OPEN, true);
    }

    /**
     * With nothing saved, the built-in fallback string is returned; "" comes back only if the read
     * throws.
     */
    public static String getSecurityRC4Key(Context context) {
        String result = "";
        try {
            result = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).getString(KEY_SECURITY_RC4KEY, "jhxddup");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    public static void saveSecurityRC4Key(Context context, String key) {
        try {
            // putString with a null value removes the entry, so after saving null the getter
            // returns the fallback again.
            context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).edit().putString(KEY_SECURITY_RC4KEY, key).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void saveCustomerInfo(Context context, String customerInfo) {
        try {
            // the value itself is user data and stays out of the log
            Log.d("SettingUtils", " saveCustomerInfo");
            context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).edit().putString(KEY_USERINFO, customerInfo).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "" covers both a missing value and a failed read, here and in getSignInfo.
     */
    public static String getCustomerInfo(Context context) {
        try {
            return context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).getString(KEY_USERINFO, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void saveSignInfo(Context context, String signInfo) {
        // the sign-on data itself stays out of the log
        Log.d("SettingUtils", " saveSignInfo");
        try {
            context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).edit().putString(KEY_SIGNONINFO, signInfo).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getSignInfo(Context context) {
        try {
            return context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).getString(KEY_SIGNONINFO, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isAutoSkipHeader(Context context){
        // An unset key reads as "1", so skipping stays on until other text is stored. The value
        // must be a String, because a non-string under this key makes getString throw and there is
        // no catch here.
        String isAuto = context.getSharedPreferences(SP_SETTINGS, Context.MODE_PRIVATE).getString(KEY_AUTO_SKIP_HEADER, AUTO_SKIP_HEADER);
        return android.text.TextUtils.equals(isAuto, AUTO_SKIP_HEADER);
    }
}

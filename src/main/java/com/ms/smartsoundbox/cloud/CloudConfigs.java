/*
 * Supplies cloud settings: the host name that getDomain returns, a fixed language id, a Base64
 * command string and a time-based version number.
 */
package com.ms.smartsoundbox.cloud;

import android.util.Base64;

import com.ms.smartsoundbox.SmartBoxApplication;

public class CloudConfigs {

    private static final String IP_2_STAND = "api.cloud.example";
    private static final String IP_2_DEVELOPMENT ="10.18.222.67";
    private static final String IP_2_TEST="api.cloud.example";
    private static final String IP_2_PUBLIC_TMP ="203.0.113.10";

    public static final String LANGUAGE_ID = "0";


    public static String getDomain() {
        SmartBoxApplication.getInstance();
        SmartBoxApplication.getInstance();
        return IP_2_STAND;
    }

    public static String getDevCmd(){
        byte[] bytes={};
        return  Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static int getVersion(){
        // Keeps the low 32 bits of the millisecond clock and clears the sign bit. The result is
        // always 0 to 2147483647 and wraps back over time.
        return ((int)System.currentTimeMillis()) & 0x7FFFFFFF;
    }


}

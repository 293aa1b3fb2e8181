package com.zalmevik.upgrade.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalmevik.upgrade.Global;

/** Versions the user ignored, per upgrade rule; an ignored optional version is not offered again automatically. */
public class IgnoreList {
    private static final String PREFS = "self_upgrade_ignore";

    public static void record(String ruleId, int targetVerCode) {
        prefs().edit().putInt(String.valueOf(ruleId), targetVerCode).apply();
    }

    public static boolean isIgnored(String ruleId, int targetVerCode) {
        return prefs().getInt(String.valueOf(ruleId), -1) == targetVerCode;
    }

    private static SharedPreferences prefs() {
        return Global.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

// Stand-in for com.hzy.tvmao.utils.DataStoreUtil (Kookong IR SDK key-value store, e.g. "AC_STATE"), kept in the
// preferences of the context KookongSDK.init was given.
package com.hzy.tvmao.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class DataStoreUtil {
    private static final DataStoreUtil INSTANCE = new DataStoreUtil();
    private SharedPreferences prefs;

    public static DataStoreUtil i() {
        return INSTANCE;
    }

    public void init(Context context) {
        prefs = context.getSharedPreferences("kookong_store", Context.MODE_PRIVATE);
    }

    public String getString(String key, String def) {
        return prefs == null ? def : prefs.getString(key, def);
    }
}

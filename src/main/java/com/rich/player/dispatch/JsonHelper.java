package com.rich.player.dispatch;

import android.text.TextUtils;

import com.rich.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON conversion for the persisted playlist.
 */
public class JsonHelper {
    private static final Gson GSON = new Gson();

    /** Empty text gives null. */
    public static Object fromJson(String json, Type type) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        return GSON.fromJson(json, type);
    }

    /** A null type writes the object's own runtime type. */
    public static String toJson(Object src, Type type) {
        return type == null ? GSON.toJson(src) : GSON.toJson(src, type);
    }
}

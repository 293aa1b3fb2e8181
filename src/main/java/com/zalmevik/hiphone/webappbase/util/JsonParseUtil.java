package com.zalmevik.hiphone.webappbase.util;

import com.google.gson.Gson;

/** JSON text from and to beans; a malformed text gives null. */
public class JsonParseUtil {
    private static final Gson GSON = new Gson();

    public static String getJsonStringFromObject(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T getObjectFromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}

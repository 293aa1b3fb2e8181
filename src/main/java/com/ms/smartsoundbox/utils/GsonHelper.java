/*
 * Wraps Gson for writing and reading JSON. Each failure is logged at debug level and turned into a
 * null return, so callers must check every result for null. Every call builds a new Gson with
 * default settings.
 */
package com.ms.smartsoundbox.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class GsonHelper {

    public static String toJson(Object o) {
        try {
            return new Gson().toJson(o);
        } catch (Exception e) {
            Log.d("GsonHelper", "", e);
        }
        return null;
    }

    public static <T> T fromJson(String text, Class<T> cls) {

        try {
            // A null return can mean a parse error or input that Gson itself maps to null, such as
            // null text; the caller cannot tell which.
            return new Gson().fromJson(text, cls);
        } catch (Exception e) {
            Log.d("GsonHelper", "", e);
        }

        return null;
    }

    /**
     * 将一个jsonArray字符串转成对象List
     */
    public static <T> List<T> fromJsonArray(String arrayJson, Class<T> cls){
        try{
            List<T> list = new ArrayList<>();
            JsonParser parser = new JsonParser();
            // The top level must be an array. For text such as {"a":1}, getAsJsonArray throws and
            // the whole method returns null, never a partial list.
            JsonArray array = parser.parse(arrayJson).getAsJsonArray();
            for (JsonElement element : array){
                // Each element is converted on its own. An empty array gives an empty list, not
                // null.
                T t = new Gson().fromJson(element, cls);
                list.add(t);
            }
            return list;
        }catch (Exception e){
            Log.d("GsonHelper", "", e);
        }
        return null;
    }

    public static <T> T fromJsonObject(String jsonObject, Class<T> cls){
        try{
            JsonParser parser = new JsonParser();
            // The top level must be an object. For the text [1], getAsJsonObject throws and null
            // is returned.
            JsonObject object = parser.parse(jsonObject).getAsJsonObject();
            return new Gson().fromJson(object, cls);
        }catch (Exception e){
            Log.d("GsonHelper", "", e);
        }
        return null;
    }

}

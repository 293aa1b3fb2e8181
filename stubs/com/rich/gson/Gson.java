// Stand-in for com.rich.gson.Gson (the Migu SDK's repackaged copy of Google Gson): delegates to Google Gson,
// honouring this package's @SerializedName as well as Google's own.
package com.rich.gson;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.FieldNamingStrategy;
import com.google.gson.GsonBuilder;
import com.rich.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

public final class Gson {
    private final com.google.gson.Gson gson = new GsonBuilder()
            .setFieldNamingStrategy(new FieldNamingStrategy() {
                @Override
                public String translateName(Field f) {
                    SerializedName name = f.getAnnotation(SerializedName.class);
                    return name != null ? name.value() : FieldNamingPolicy.IDENTITY.translateName(f);
                }
            }).create();

    public <T> T fromJson(String json, Class<T> classOfT) {
        return gson.fromJson(json, classOfT);
    }

    public <T> T fromJson(String json, Type typeOfT) {
        return gson.fromJson(json, typeOfT);
    }

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    public String toJson(Object src, Type typeOfSrc) {
        return gson.toJson(src, typeOfSrc);
    }
}

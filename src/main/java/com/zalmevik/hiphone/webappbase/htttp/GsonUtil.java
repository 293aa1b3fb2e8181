/*
 * Wraps one shared Gson instance behind a lazily created singleton to turn objects into JSON and
 * JSON back into objects or typed lists. toJson and toObject catch conversion errors, log them and
 * return an empty string or null. mapToJson and toList let Gson's exceptions reach the caller.
 * toList builds a runtime List<cls> type, so Gson can create elements of the requested class
 * rather than generic maps.
 */
package com.zalmevik.hiphone.webappbase.htttp;

import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * Gson解析的工具类
 */
public class GsonUtil {
    public static final String TAG = GsonUtil.class.getSimpleName();

    private static GsonUtil sInstace;
    private final Gson mGson = new Gson();

    /**
     * 对外提供获取实例的方法
     */
    public static GsonUtil getInstance() {
        if (sInstace == null) {
            synchronized (GsonUtil.class) {
                if (sInstace == null) {
                    sInstace = new GsonUtil();
                }
            }
        }
        return sInstace;
    }

    /**
     * 构造方法私有化
     */
    private GsonUtil() {
    }

    /**
     * 将对象装成json格式的字符串
     */
    public String toJson(Object object) {
        // On a failed conversion the caller gets this empty string, not null.
        String result = "";
        try {
            result = mGson.toJson(object);
        } catch (Exception ex) {
            Log.e(TAG, "toJson", ex);
        }
        return result;
    }

    public <T> String mapToJson(Map<String, T> map) {
        return mGson.toJson(map);
    }

    /**
     * 将gsonString转成泛型bean
     */
    public <T> T toObject(String gsonString, Class<T> cls) {
        T t = null;
        try {
            t = mGson.fromJson(gsonString, cls);
        } catch (Exception ex) {
            Log.e(TAG, "toObject", ex);
        }
        return t;
    }

    /**
     * 转成list
     */
    public <T> List<T> toList(String gsonString, Class<T> cls) {
        // Generic types are erased at runtime, so Gson needs this explicit type. For example,
        // toList("[{\"id\":1}]", Item.class) yields List<Item>, while plain List.class would give
        // LinkedTreeMap elements.
        ParameterizedTypeImpl pt = new ParameterizedTypeImpl(cls);
        return mGson.fromJson(gsonString, pt);
    }

    /**
     * Describes List<clazz> with no owner type, which is enough for Gson to pick the element
     * adapter.
     */
    private static class ParameterizedTypeImpl implements ParameterizedType {
        Class clazz;

        public ParameterizedTypeImpl(Class cls) {
            this.clazz = cls;
        }

        @Override
        public Type[] getActualTypeArguments() {
            return new Type[]{clazz};
        }

        @Override
        public Type getRawType() {
            return List.class;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }
}

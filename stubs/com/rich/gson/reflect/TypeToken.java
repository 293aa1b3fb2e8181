// Stand-in for com.rich.gson.reflect.TypeToken (the Migu SDK's repackaged Gson): captures a generic type
// from an anonymous subclass, e.g. new TypeToken<List<X>>(){}.getType().
package com.rich.gson.reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public class TypeToken<T> {
    private final Type type;

    protected TypeToken() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public Type getType() {
        return type;
    }
}

package com.ms.smartsoundbox.network;

import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrofit callback for String answers: the raw body goes through onStringProcessor (e.g. to
 * decrypt it), then Gson turns it into T for onSuccess. Anything else ends in onFailure.
 */
public abstract class HttpCallBack2<T> implements Callback<String> {
    private final Class<T> mClass;

    public HttpCallBack2(Class<T> clazz) {
        mClass = clazz;
    }

    public abstract String onStringProcessor(String raw);

    public abstract void onSuccess(T bean);

    public abstract void onFailure(int code, String msg);

    @Override
    public void onResponse(Call<String> call, Response<String> response) {
        if (!response.isSuccessful() || response.body() == null) {
            onFailure(response.code(), response.message());
            return;
        }
        T bean;
        try {
            bean = new Gson().fromJson(onStringProcessor(response.body()), mClass);
        } catch (Exception e) {
            onFailure(-1, e.getMessage());
            return;
        }
        if (bean == null) {
            onFailure(-1, "empty answer");
        } else {
            onSuccess(bean);
        }
    }

    @Override
    public void onFailure(Call<String> call, Throwable t) {
        onFailure(-1, t.getMessage());
    }
}

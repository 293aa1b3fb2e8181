package com.zalmevik.hiphone.webappbase.htttp;

import java.io.IOException;

/** Result of an OkHttpEngine request, delivered on the main thread. */
public interface ResultCallback {
    void onError(Exception e);

    void onResponse(String response) throws IOException;
}

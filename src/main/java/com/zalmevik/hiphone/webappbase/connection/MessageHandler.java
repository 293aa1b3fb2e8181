package com.zalmevik.hiphone.webappbase.connection;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

/** Receives the TV's messages (JSON text lines) on the main thread, split into type and body. */
public abstract class MessageHandler extends Handler {
    public MessageHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (!(msg.obj instanceof String)) {
            return;
        }
        try {
            JSONObject json = new JSONObject((String) msg.obj);
            onMessage(json.optString("type"), json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public abstract void onMessage(String type, JSONObject message);
}

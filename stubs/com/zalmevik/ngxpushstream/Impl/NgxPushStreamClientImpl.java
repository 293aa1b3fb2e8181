// Stand-in for the maker's push-stream client: subscribes in-process to the push-server stand-in's
// channels and hands each message's Base64 text to the callback until destroyed.
package com.zalmevik.ngxpushstream.Impl;

import com.zalmevik.ngxpushstream.NgxPushCallback;
import com.zalmevik.ngxpushstream.NgxPushStreamClient;
import com.zalmevik.ngxpushstream.PushMessageParams;
import com.zalmevik.ngxpushstream.websocket.WebSocketException;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class NgxPushStreamClientImpl implements NgxPushStreamClient {
    private volatile NgxPushCallback callback;
    private volatile boolean destroyed;
    private final BlockingQueue<String> queue = new LinkedBlockingQueue<>();

    @Override
    public void registerCallBack(NgxPushCallback callback) {
        this.callback = callback;
    }

    @Override
    public void subscribe(PushMessageParams params) throws WebSocketException {
        if (params.getPort() != NgxPushServer.port()) {
            throw new WebSocketException("no push server at " + params.getHost() + ":" + params.getPort());
        }
        NgxPushServer.subscribe(params.getChannels(), queue);
        try {
            while (!destroyed) {
                String text = queue.poll(200, TimeUnit.MILLISECONDS);
                NgxPushCallback cb = callback;
                if (text != null && cb != null) {
                    cb.callback(text);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            NgxPushServer.unsubscribe(queue);
        }
    }

    @Override
    public void destroy() {
        destroyed = true;
    }
}

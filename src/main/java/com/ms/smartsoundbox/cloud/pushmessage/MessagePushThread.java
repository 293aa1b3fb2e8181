/*
 * Keeps one push-stream subscription running on its own thread and reconnects until it is stopped.
 * run() registers the callback and calls subscribe, which holds the connection open. A
 * WebSocketException ends the loop and posts an EventBusMessagePushException on EventBus; any
 * other exception waits 5 s (1 s for "Connection refused") and then retries. The client field is
 * shared with destroy(), which another thread may call: whichever of run() and destroy() calls
 * takeClient first gets the client and destroys it. The callback must be set before start(),
 * because each attempt registers whatever mNgxPushCallback holds.
 */
package com.ms.smartsoundbox.cloud.pushmessage;

import com.zalmevik.ngxpushstream.Impl.NgxPushStreamClientImpl;
import com.zalmevik.ngxpushstream.NgxPushCallback;
import com.zalmevik.ngxpushstream.NgxPushStreamClient;
import com.zalmevik.ngxpushstream.PushMessageParams;
import com.zalmevik.ngxpushstream.websocket.WebSocketException;
import com.ms.smartsoundbox.utils.Logger;

import org.greenrobot.eventbus.EventBus;

public class MessagePushThread extends Thread{

    /**
     * Volatile so the loop sees the null written by destroy() on another thread; the swap to null
     * goes through takeClient, so only one caller ever receives the instance.
     */
    private volatile NgxPushStreamClient ngxPushStreamClient = null;
    private PushMessageParams mParams;

    private NgxPushCallback mNgxPushCallback = null;
    /**
     * Cleared by destroy(), so the loop stops before the next subscribe attempt rather than
     * interrupting one in progress.
     */
    private volatile Boolean runningFlag = false;

    public MessagePushThread(String name, PushMessageParams params) {
        super(name);
        Logger.i(getName(), name+" created!");
        if (ngxPushStreamClient == null) {
            ngxPushStreamClient = new NgxPushStreamClientImpl();
        }
        mParams = params;
    }

    /**
     * Returns null when the thread was built with null params; PushMsgManager compares this with
     * the signed-in token to decide whether to keep the thread.
     */
    public String getToken() {
        if (mParams == null) {
            return null;
        } else {
            return mParams.getToken();
        }
    }

    public void setNgxPushCallback(NgxPushCallback ngxPushCallback) {
        mNgxPushCallback = ngxPushCallback;
    }

    @Override
    public void run() {
        runningFlag = true;

        // run() dereferences mParams directly, so the thread must be constructed with non-null
        // params.
        Logger.d(getName(), mParams.getHost());
        Logger.d(getName(), mParams.getPort() + "");
        Logger.d(getName(), "token present: " + (mParams.getToken() != null));

        while(runningFlag) {

            // destroy() from another thread nulls the client and does its teardown there,
            // so returning here skips the one below.
            NgxPushStreamClient client = ngxPushStreamClient;
            if (client == null) {
                return;
            }

            try {
                client.registerCallBack(mNgxPushCallback);

                // 订阅连接后会一直保持活跃状态，除非client连接断开（异常或者手动停止
                client.subscribe(mParams);

            } catch (WebSocketException ex){
                Logger.d("MessagePushThread", "WebSocketException: " + ex);
                sendEventBus("WebSocketException");
                // Stops rather than retrying; recovery is left to EventBus subscribers, which
                // restart the push thread.
                break;

            } catch (Exception e) {
                e.printStackTrace();
                Logger.i(getName(), " exception:" + e.toString());

                String msg = e.getMessage();
                long sleeptime = 5000;

                // For example, a refused connection waits 1000 ms before the next subscribe, and
                // any other exception waits 5000 ms.
                if ("Connection refused".equals(msg)) {
                    // 断网情况下休眠时间改为1s
                    sleeptime = 1000;
                }

                Logger.d(getName(), "sleeptime=" + sleeptime);
                try {
                    // An interrupt only cuts the wait short, and the loop keeps going while
                    // runningFlag is still true.
                    sleep(sleeptime);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
            }

        }

        // Reached after a WebSocketException or after destroy() clears the flag; takeClient
        // returns null here if destroy() already took the client and destroyed it.
        NgxPushStreamClient endClient = takeClient();
        if (endClient != null) {
            endClient.destroy();
        }

        runningFlag = false;

        Logger.e(getName(), "reconnect end");
    }

    private synchronized NgxPushStreamClient takeClient() {
        NgxPushStreamClient client = ngxPushStreamClient;
        ngxPushStreamClient = null;
        return client;
    }

    private void sendEventBus(String exception) {
        EventBus.getDefault().post(new EventBusMessagePushException(exception));
    }

    /**
     * Shadows Thread.destroy(). Any thread may call it: it clears the flag and destroys the
     * client, but does not wait for run() to return.
     */
    public void destroy() {
        Logger.e(getName(), " destory called!");
        runningFlag = false;
        NgxPushStreamClient client = takeClient();
        if (client != null) {
            Logger.e(getName(), " destory !");
            client.destroy();
        }
    }
}

/*
 * Manages one OkHttp WebSocket built through Builder. startConnect opens it, the listener
 * callbacks update the volatile status, and onDown queues a retry on a main-looper handler after
 * RECONNECT_DELAY milliseconds. stopConnect raises the manual-close flag, which blocks both
 * buildConnect and any queued retry, and then cancels the socket. Messages are sent only while the
 * status is CONNECTED.
 */
package com.ms.smartsoundbox.cloud.longconnect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ms.smartsoundbox.utils.Logger;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

/**
 * The push-stream WebSocket: every text frame goes to MessageHandler.parseMsg. Status 1 = connected,
 * 0 = connecting, -1 = down. Reconnects after a failure while needReconnect is set.
 */
public class WsManager implements IWsManager {
    private static final String TAG = "WsManager";
    public static final int CONNECTED = 1;
    public static final int CONNECTING = 0;
    public static final int DISCONNECTED = -1;
    /**
     * Wait in milliseconds between a socket going down and the next connect attempt.
     */
    private static final long RECONNECT_DELAY = 5000;

    private final Context mContext;
    private final OkHttpClient mClient;
    private final String mWsUrl;
    private final boolean mNeedReconnect;
    /**
     * Bound to the main looper, so reconnect attempts run on the main thread whichever thread
     * OkHttp reports a close or failure on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WebSocket mWebSocket;
    private volatile int mCurrentStatus = DISCONNECTED;
    /**
     * Set by stopConnect and cleared by startConnect; while it is set, neither onDown nor
     * buildConnect opens a new socket.
     */
    private volatile boolean mManualClose;

    /**
     * Kept as a single Runnable instance so that removeCallbacks can drop a queued retry before
     * another one is posted.
     */
    private final Runnable mReconnect = this::buildConnect;

    private WsManager(Builder builder) {
        mContext = builder.mContext;
        // When the builder gives no client, each WsManager creates its own OkHttpClient.
        mClient = builder.mClient != null ? builder.mClient : new OkHttpClient();
        mWsUrl = builder.mWsUrl;
        mNeedReconnect = builder.mNeedReconnect;
    }

    private final WebSocketListener mListener = new WebSocketListener() {
        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            mCurrentStatus = CONNECTED;
            Logger.i(TAG, "connected " + mWsUrl);
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            MessageHandler.getInstance(mContext).parseMsg(text);
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            MessageHandler.getInstance(mContext).parseMsg(bytes.utf8());
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            // Answers the server's close handshake with normal closure code 1000, after which
            // onClosed follows.
            webSocket.close(1000, null);
        }

        @Override
        public void onClosed(WebSocket webSocket, int code, String reason) {
            onDown(webSocket);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            Logger.e(TAG, "failure " + t);
            onDown(webSocket);
        }
    };

    private synchronized void onDown(WebSocket webSocket) {
        // Ignores callbacks from a socket that a later buildConnect has already replaced, so a
        // late close on an old socket cannot mark the current one as down or queue an extra retry.
        if (webSocket != mWebSocket) return;
        mCurrentStatus = DISCONNECTED;
        if (mNeedReconnect && !mManualClose) {
            // Removing the queued retry before posting keeps at most one retry pending, even when
            // both a close and a failure arrive.
            mHandler.removeCallbacks(mReconnect);
            mHandler.postDelayed(mReconnect, RECONNECT_DELAY);
        }
    }

    private synchronized void buildConnect() {
        // Only a manager that is DISCONNECTED and not manually closed opens a socket, so calling
        // startConnect twice while connecting still yields one socket.
        if (mManualClose || mCurrentStatus != DISCONNECTED) return;
        mCurrentStatus = CONNECTING;
        // newWebSocket returns at once; later, onOpen sets CONNECTED, while onClosed or onFailure
        // lead to onDown.
        mWebSocket = mClient.newWebSocket(new Request.Builder().url(mWsUrl).build(), mListener);
    }

    @Override
    public WebSocket getWebSocket() {
        return mWebSocket;
    }

    @Override
    public void startConnect() {
        mManualClose = false;
        buildConnect();
    }

    @Override
    public void stopConnect() {
        mManualClose = true;
        mHandler.removeCallbacks(mReconnect);
        // cancel drops the socket without a close handshake, and any later onDown for it queues
        // nothing because mManualClose is already set.
        if (mWebSocket != null) {
            mWebSocket.cancel();
        }
        mCurrentStatus = DISCONNECTED;
    }

    @Override
    public boolean isWsConnected() {
        return mCurrentStatus == CONNECTED;
    }

    @Override
    public int getCurrentStatus() {
        return mCurrentStatus;
    }

    @Override
    public void setCurrentStatus(int currentStatus) {
        mCurrentStatus = currentStatus;
    }

    @Override
    public boolean sendMessage(String msg) {
        // Returns false at once unless connected; otherwise it returns OkHttp's send result, which
        // is false when the message cannot be queued.
        return isWsConnected() && mWebSocket.send(msg);
    }

    @Override
    public boolean sendMessage(ByteString byteString) {
        return isWsConnected() && mWebSocket.send(byteString);
    }

    public static final class Builder {
        private final Context mContext;
        private OkHttpClient mClient;
        private String mWsUrl;
        /**
         * Reconnecting stays on unless needReconnect(false) is called.
         */
        private boolean mNeedReconnect = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder client(OkHttpClient client) {
            mClient = client;
            return this;
        }

        public Builder needReconnect(boolean needReconnect) {
            mNeedReconnect = needReconnect;
            return this;
        }

        public Builder wsUrl(String wsUrl) {
            mWsUrl = wsUrl;
            return this;
        }

        public WsManager build() {
            return new WsManager(this);
        }
    }
}

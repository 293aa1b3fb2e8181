/*
 * Contract for owning one WebSocket connection: start or stop it, track a numeric status, and send
 * text or binary messages.
 */
package com.ms.smartsoundbox.cloud.longconnect;

import okhttp3.WebSocket;

import okio.ByteString;

public interface IWsManager {

    WebSocket getWebSocket();

    void startConnect();

    void stopConnect();

    boolean isWsConnected();

    int getCurrentStatus();

    void setCurrentStatus(int currentStatus);

    boolean sendMessage(String msg);

    boolean sendMessage(ByteString byteString);

}

// Stand-in for the maker's push-stream client websocket failure.
package com.zalmevik.ngxpushstream.websocket;

public class WebSocketException extends Exception {
    public WebSocketException(String message) {
        super(message);
    }
}

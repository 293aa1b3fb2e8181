// Stand-in for the maker's push-stream client: subscribe() blocks delivering messages until destroy().
package com.zalmevik.ngxpushstream;

import com.zalmevik.ngxpushstream.websocket.WebSocketException;

public interface NgxPushStreamClient {
    void registerCallBack(NgxPushCallback callback);

    void subscribe(PushMessageParams params) throws WebSocketException;

    void destroy();
}

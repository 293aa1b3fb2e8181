// Stand-in for the maker's push-stream client callback: gets each message's Base64 text.
package com.zalmevik.ngxpushstream;

public interface NgxPushCallback {
    void callback(String message);
}

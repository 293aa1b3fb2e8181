// Stand-in for the maker's push-stream URI builder: ws://host:port/ws/<channel>/...?token=...
package com.zalmevik.ngxpushstream.Impl;

import com.zalmevik.ngxpushstream.PushMessageParams;

import java.net.URI;
import java.net.URLEncoder;

public class NgxPushCreateURI {
    public URI createURI(PushMessageParams params) throws Exception {
        StringBuilder sb = new StringBuilder("ws://").append(params.getHost()).append(':').append(params.getPort()).append("/ws");
        for (String ch : params.getChannels()) {
            sb.append('/').append(URLEncoder.encode(ch, "UTF-8"));
        }
        if (params.getToken() != null) {
            sb.append("?token=").append(URLEncoder.encode(params.getToken(), "UTF-8"));
        }
        return new URI(sb.toString());
    }
}

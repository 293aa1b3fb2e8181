// Stand-in for the maker's push-stream client parameters (server, channels, token).
package com.zalmevik.ngxpushstream;

import java.util.ArrayList;
import java.util.List;

public class PushMessageParams {
    public enum PushMethod { WEBSOCKET }

    private final String host;
    private final int port;
    private final PushMethod method;
    private final List<String> channels;
    private final String token;

    public PushMessageParams(String host, int port, PushMethod method, List<String> channels, String token) {
        this.host = host;
        this.port = port;
        this.method = method;
        this.channels = channels == null ? new ArrayList<String>() : channels;
        this.token = token;
    }

    public String getHost() { return host; }
    public int getPort() { return port; }
    public PushMethod getMethod() { return method; }
    public List<String> getChannels() { return channels; }
    public String getToken() { return token; }

    @Override
    public String toString() {
        return "PushMessageParams{" + host + ":" + port + " " + channels + "}";
    }
}

// Stand-in for the speaker's hotspot side in SoftAP pairing mode (test support): the provisioning
// HTTP server the speaker runs on its hotspot, here on port 8443 of this process's loopback address
// LoopbackServer.HOST (the app is pointed at it by the "softap.host" setting).
// GET /provision/wifiListInfo lists the Wi-Fi networks it sees; POST /provision/wifiSetup
// {ssid,pwd,autoConnect} joins one and answers {"result":joined}.
// Joining puts the cloud speaker stand-in (SpeakerStandIn) online.
package com.ms.smartsoundbox.soudboxsetup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zalmevik.cloud.LoopbackServer;
import com.zalmevik.smarthome.sdk.SpeakerStandIn;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SpeakerSoftapStandIn {
    /** The hotspot the speaker opens in pairing mode. */
    public static final String HOTSPOT = "Rockchip-Echo-8F3A";
    private static HttpServer server;
    private static volatile SpeakerSoftapStandIn current;

    /** Networks the speaker sees: SSID -> passphrase ("" for an open one). */
    private final Map<String, String> networks = new LinkedHashMap<>();

    /** Speaker in pairing mode (off the network, hotspot open); networks as ssid, passphrase pairs. */
    public SpeakerSoftapStandIn(String... ssidPassphrase) throws IOException {
        for (int i = 0; i + 1 < ssidPassphrase.length; i += 2) {
            networks.put(ssidPassphrase[i], ssidPassphrase[i + 1]);
        }
        SpeakerStandIn.get().setOnline(false);
        current = this;
        synchronized (SpeakerSoftapStandIn.class) {
            if (server == null) {
                server = HttpServer.create(new InetSocketAddress(LoopbackServer.HOST, 8443), 0);
                server.createContext("/provision/", e -> current.handle(e));
                server.start();
            }
        }
    }

    private void handle(HttpExchange e) throws IOException {
        String reply;
        int code = 200;
        try {
            String path = e.getRequestURI().getPath();
            if (path.equals("/provision/wifiListInfo") && "GET".equals(e.getRequestMethod())) {
                JSONArray list = new JSONArray();
                int level = -40;
                for (Map.Entry<String, String> n : networks.entrySet()) {
                    list.put(new JSONObject().put("ssid", n.getKey()).put("signalLevel", String.valueOf(level))
                            .put("flags", n.getValue().isEmpty() ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]"));
                    level -= 8;
                }
                reply = new JSONObject().put("wifiList", list).toString();
            } else if (path.equals("/provision/wifiSetup") && "POST".equals(e.getRequestMethod())) {
                JSONObject body = new JSONObject(read(e.getRequestBody()));
                String want = networks.get(body.getString("ssid"));
                boolean joined = want != null && want.equals(body.optString("pwd"));
                if (joined) {
                    SpeakerStandIn.get().setOnline(true);
                }
                reply = new JSONObject().put("result", joined).toString();
            } else {
                code = 404;
                reply = "{}";
            }
        } catch (Exception ex) {
            code = 400;
            reply = "{}";
        }
        byte[] out = reply.getBytes(StandardCharsets.UTF_8);
        e.getResponseHeaders().set("Content-Type", "application/json");
        e.sendResponseHeaders(code, out.length);
        try (OutputStream os = e.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            b.write(buf, 0, n);
        }
        return b.toString("UTF-8");
    }
}

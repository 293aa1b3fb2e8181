/*
 * HTTP client for the speaker's provisioning endpoints, used while the phone is on its hotspot.
 * Each call builds the base URL afresh, opens one HttpURLConnection, sends JSON by POST when a
 * body is given and a plain GET otherwise, and returns the body only for HTTP 200. getWifiListInfo
 * parses the speaker's scan into WifiInfo objects; postWifiSetupInfo sends the chosen network and
 * folds any failure into false.
 */
package com.ms.smartsoundbox.soudboxsetup.softap;

import android.content.Context;
import android.net.wifi.WifiManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks HTTP to the speaker while the phone is on its hotspot: the speaker is the hotspot's
 * gateway (system property "softap.host" overrides it), port 8443.
 */
public class ProvisioningClient {

    private static ProvisioningClient sInstance;
    private final Context mContext;

    private ProvisioningClient(Context context) {
        // Application context, so the singleton holds no Activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized ProvisioningClient getProvisioningClient(Context context) {
        if (sInstance == null) sInstance = new ProvisioningClient(context);
        return sInstance;
    }

    private String baseUrl() {
        String host = System.getProperty("softap.host");
        if (host == null) {
            WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            // gw is 0 without the Wi-Fi service or DHCP info, giving host 0.0.0.0.
            int gw = wm == null || wm.getDhcpInfo() == null ? 0 : wm.getDhcpInfo().gateway;
            // DhcpInfo stores the address with its first octet in the lowest byte: gateway
            // 0x0101A8C0 becomes 192.168.1.1.
            host = (gw & 0xFF) + "." + (gw >> 8 & 0xFF) + "." + (gw >> 16 & 0xFF) + "." + (gw >> 24 & 0xFF);
        }
        return "http://" + host + ":8443/provision/";
    }

    private String request(String path, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        conn.setConnectTimeout(5000);
        // 5 s to connect and 10 s to read; a stalled speaker surfaces as an IOException from
        // request.
        conn.setReadTimeout(10000);
        try {
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                OutputStream os = conn.getOutputStream();
                os.write(body.getBytes("UTF-8"));
                os.close();
            }
            // Any status other than 200, including other 2xx codes, is thrown as an IOException
            // carrying the code.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            in.close();
            return out.toString("UTF-8");
        } finally {
            // Runs on success and on every exception, so each call releases its connection.
            conn.disconnect();
        }
    }

    /** Networks the speaker scanned: {"wifiList":[{"ssid","signalLevel","flags"}]}. */
    public List<WifiInfo> getWifiListInfo() throws JSONException, IOException {
        // A missing wifiList key throws JSONException; missing fields in an item become empty
        // strings through optString.
        JSONArray array = new JSONObject(request("wifiListInfo", null)).getJSONArray("wifiList");
        List<WifiInfo> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            WifiInfo info = new WifiInfo();
            info.setSsid(item.optString("ssid"));
            info.setSignalLevel(item.optString("signalLevel"));
            info.setFlags(item.optString("flags"));
            list.add(info);
        }
        return list;
    }

    /** Sends the network the speaker should join; true when it accepted it. */
    public boolean postWifiSetupInfo(String ssid, String pwd, boolean autoConnect) {
        try {
            JSONObject body = new JSONObject().put("ssid", ssid).put("pwd", pwd).put("autoConnect", autoConnect);
            // A reply without a boolean result counts as refused.
            return new JSONObject(request("wifiSetup", body.toString())).optBoolean("result");
        } catch (JSONException | IOException e) {
            // Network and parse errors both come back as false, so callers cannot tell them from a
            // refusal.
            return false;
        }
    }
}

/*
 * Sends form posts to the pay server and hands back the reply body. Each public call names an
 * action and passes its parameters to post. post adds the token and language from the current
 * HiPayInfo, encodes the form, posts it and reads the reply as UTF-8 text. refresh swaps the info
 * that later calls use.
 */
package com.zalmevik.hiphone.paysdk.service;

import com.zalmevik.hiphone.paysdk.HiPayInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Client of the pay server: posts the form (with token and language) to http://domain/pay/action
 * and returns the XML reply text, or null when the server cannot be reached. The system property
 * "pay.server" (a base URL) takes the place of http://domain.
 */
public class HisensePayService {
    public static final String SERVER_PROPERTY = "pay.server";
    private HiPayInfo mInfo;

    public HisensePayService(HiPayInfo info) {
        mInfo = info;
    }

    public void refresh(HiPayInfo info) {
        mInfo = info;
    }

    public String getMd5VerificationResult(HashMap<String, String> params) {
        return post("md5Verification", params);
    }

    public String uploadPayInfo(HashMap<String, String> params) {
        return post("uploadTradeInfo", params);
    }

    public String getCardPayInfo(HashMap<String, String> params) {
        return post("getCardPayInfo", params);
    }

    private String post(String action, HashMap<String, String> params) {
        HttpURLConnection conn = null;
        try {
            StringBuilder body = new StringBuilder();
            // Copies the caller's map so that adding the token and language never changes it; a
            // null map becomes empty.
            Map<String, String> form = new HashMap<String, String>(params == null ? new HashMap<String, String>() : params);
            form.put("token", mInfo.getToken());
            form.put("languageId", mInfo.getLanguageId());
            for (Map.Entry<String, String> e : form.entrySet()) {
                // Null values, such as a token that is not set, are left out of the form entirely.
                if (e.getValue() == null) continue;
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
            conn = (HttpURLConnection) new URL(System.getProperty(SERVER_PROPERTY, "http://" + mInfo.getDomainName()) + "/pay/" + action).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            // Ten-second limits on connecting and on reading, so an unreachable server gives null
            // after that time rather than hanging.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200 gives null, the same as a network failure.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } catch (Exception e) {
            // Every exception ends here as null, including one from a null info.
            return null;
        } finally {
            // Disconnect runs on every path, including the early null return.
            if (conn != null) conn.disconnect();
        }
    }
}

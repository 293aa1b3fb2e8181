/*
 * Sends GET, form POST or JSON POST requests through HttpURLConnection and returns either the
 * response body decoded in the given charset or only the status code. Each public method builds
 * the request with open, which sets the timeouts and writes any POST body at once. It then hands
 * the connection to body or code, which read the result and disconnect in a finally block.
 */
package com.zalmevik.hitv.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP GET/POST for web pages that ask the app to fetch for them: the body as text in the
 * given charset, or only the status code.
 */
public class HttpClientHandler {
	/**
	 * Applies separately to connecting and to each blocking read, so a slow but steady response
	 * can take longer than 15 seconds in total.
	 */
	private static final int TIMEOUT_MS = 15000;

	public static String getString(String url, String charset) throws IOException {
		return body(open(url, null, null), charset);
	}

	public static String postString(String url, Map<String, String> params, String charset) throws IOException {
		return body(open(url, form(params, charset), "application/x-www-form-urlencoded; charset=" + charset), charset);
	}

	public static String postJsonString(String url, String json, String charset) throws IOException {
		return body(open(url, json.getBytes(charset), "application/json; charset=" + charset), charset);
	}

	public static int getStringStatusCode(String url, String charset) throws IOException {
		return code(open(url, null, null));
	}

	public static int postStringStatusCode(String url, Map<String, String> params, String charset) throws IOException {
		return code(open(url, form(params, charset), "application/x-www-form-urlencoded; charset=" + charset));
	}

	public static int postJsonStringStatusCode(String url, String json, String charset) throws IOException {
		return code(open(url, json.getBytes(charset), "application/json; charset=" + charset));
	}

	/**
	 * Joins the entries as key=value pairs with '&' in the map's iteration order, with each side
	 * URL-encoded in charset; for example {q: "a b", n: "1"} gives q=a+b&n=1.
	 */
	private static byte[] form(Map<String, String> params, String charset) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), charset)).append('=')
					.append(URLEncoder.encode(e.getValue(), charset));
		}
		return form.toString().getBytes(charset);
	}

	/**
	 * A null post means GET: nothing is sent until getResponseCode or getInputStream is called
	 * later by code or body.
	 */
	private static HttpURLConnection open(String url, byte[] post, String contentType) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		if (post != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", contentType);
			try {
				OutputStream out = conn.getOutputStream();
				try {
					out.write(post);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				conn.disconnect();
				throw e;
			}
		}
		return conn;
	}

	private static int code(HttpURLConnection conn) throws IOException {
		try {
			return conn.getResponseCode();
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * The whole body is collected as bytes and decoded once at the end, so a multi-byte character
	 * split across two 4096-byte reads still decodes correctly. For error statuses getInputStream
	 * throws an IOException instead of returning the error body.
	 */
	private static String body(HttpURLConnection conn, String charset) throws IOException {
		try {
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString(charset);
		} finally {
			conn.disconnect();
		}
	}
}

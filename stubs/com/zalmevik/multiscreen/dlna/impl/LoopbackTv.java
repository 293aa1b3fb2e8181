// Stand-in for a DLNA renderer (a TV on the LAN): a small HTTP server on this process's loopback address
// (LoopbackServer.HOST, the TV's IP the app reads from its description URL) that serves its device
// description and keeps the state the control requests set (URI, play state, volume, mute, seek),
// and the TV's capability service on HOST:7778 (/..hisharecapacity: its id and voice version).
package com.zalmevik.multiscreen.dlna.impl;

import com.zalmevik.cloud.LoopbackServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class LoopbackTv implements Runnable {
	public static final String UDN = "uuid:loopback-tv-0001";
	public static final String NAME = "Loopback TV";
	/** The TV's voice service version (the phone app asks for 21000104 or newer). */
	public static final String VOICE_VERSION = "21000200";
	public static final int CAPACITY_PORT = 7778;
	private static LoopbackTv instance;

	private final ServerSocket server;
	private final ServerSocket capacity;
	/** Renderer state by name: uri, state, volume, mute, seek. */
	public final Map<String, String> state = new HashMap<String, String>();

	private LoopbackTv() throws Exception {
		server = new ServerSocket(0, 8, InetAddress.getByName(LoopbackServer.HOST));
		capacity = new ServerSocket(CAPACITY_PORT, 8, InetAddress.getByName(LoopbackServer.HOST));
		state.put("state", "STOPPED");
		state.put("volume", "30");
		state.put("mute", "0");
		Thread t = new Thread(this, "LoopbackTv");
		t.setDaemon(true);
		t.start();
		Thread c = new Thread(() -> serve(capacity), "LoopbackTv-capacity");
		c.setDaemon(true);
		c.start();
	}

	public static synchronized LoopbackTv get() throws Exception {
		if (instance == null) {
			instance = new LoopbackTv();
		}
		return instance;
	}

	public String baseUrl() {
		return "http://" + LoopbackServer.HOST + ":" + server.getLocalPort();
	}

	@Override
	public void run() {
		serve(server);
	}

	private void serve(ServerSocket server) {
		while (true) {
			try (Socket s = server.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
				String[] request = in.readLine().split(" ");
				int length = 0;
				for (String h; (h = in.readLine()) != null && !h.isEmpty();) {
					if (h.toLowerCase().startsWith("content-length:")) {
						length = Integer.parseInt(h.substring(15).trim());
					}
				}
				char[] body = new char[length];
				for (int n = 0; n < length;) {
					n += in.read(body, n, length - n);
				}
				String answer;
				if (request[1].startsWith("/..hisharecapacity")) {
					answer = "{\"deviceid\":\"" + UDN.substring(5) + "\",\"voiceversion\":\"" + VOICE_VERSION + "\"}";
				} else if (request[1].startsWith("/description.xml")) {
					answer = "<root><device><deviceType>urn:schemas-upnp-org:device:MediaRenderer:1</deviceType>"
							+ "<friendlyName>" + NAME + "</friendlyName><manufacturer>Loopback</manufacturer>"
							+ "<modelName>LT-1</modelName><modelDescription>stand-in TV</modelDescription>"
							+ "<UDN>" + UDN + "</UDN></device></root>";
				} else {
					// POST /control with "name=value" pairs; the answer is the whole state.
					synchronized (state) {
						for (String pair : new String(body).split("&")) {
							int eq = pair.indexOf('=');
							if (eq > 0) {
								state.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
							}
						}
						answer = state.toString();
					}
				}
				byte[] bytes = answer.getBytes("UTF-8");
				OutputStream out = s.getOutputStream();
				out.write(("HTTP/1.0 200 OK\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes("UTF-8"));
				out.write(bytes);
				out.flush();
			} catch (Exception e) {
				if (server.isClosed()) {
					return;
				}
			}
		}
	}
}

// Stand-in for the native library libmbldlna (DLNAJNI's native methods) when it cannot be loaded:
// searching finds the renderer on loopback (LoopbackTv), pushes and controls are sent to it over HTTP,
// and results reach the JNI bridge objects by their method names as the native side would call them.
package com.zalmevik.multiscreen.dlna.impl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class MblDlna {
	private static Object eventBridge;
	private static Object deviceBridge;
	private static String tvUrl;

	static int startDLNAJNI(String path, String ip, Object eventListener, Object deviceListener) {
		eventBridge = eventListener;
		deviceBridge = deviceListener;
		return 0;
	}

	static int stopDLNAJNI() {
		eventBridge = null;
		deviceBridge = null;
		return 0;
	}

	/** Reports the loopback TV ONLINE from a worker thread, as the native stack does after an SSDP answer. */
	static int searchJNI(final String ip) {
		if (deviceBridge == null) {
			return IDLNA.DLNA_CODE_LIFECYCLE_ERR;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					String base = LoopbackTv.get().baseUrl();
					String xml = http(base + "/description.xml", null);
					String udn = tag(xml, "UDN");
					if (ip != null && !ip.equals(udn) && !ip.equals(com.zalmevik.cloud.LoopbackServer.HOST)) {
						return;
					}
					tvUrl = base;
					call(deviceBridge, "onStatus", udn, tag(xml, "friendlyName"), base + "/description.xml",
							tag(xml, "modelName"), tag(xml, "modelDescription"), tag(xml, "manufacturer"), 1, 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		return 0;
	}

	static int pushLocalResourceJNI(String device, String path, String resolution) {
		return control(device, "uri", "file://" + path, "state", "PLAYING");
	}

	static int pushOnlineResourceJNI(String device, String uri) {
		return control(device, "uri", uri, "state", "PLAYING");
	}

	static int isSupportPushResourceListJNI(String device) {
		return 0;
	}

	static int pushOnlineResourceListJNI(String device, List<?> list, int index) {
		return IDLNA.DLNA_CODE_NO_SUCH_ACTION;
	}

	static int monitorRenderEventJNI(String device) {
		return known(device) ? 0 : IDLNA.DLNA_CODE_NO_SUCH_DEVICE;
	}

	static int unmonitorRenderEventJNI(String device) {
		return 0;
	}

	static int setRenderPlayStateJNI(String device, int playState) {
		return control(device, "state", new String[] { "PLAYING", "PAUSED_PLAYBACK", "STOPPED" }[playState]);
	}

	static int setRenderVolumeJNI(String device, int vol) {
		return control(device, "volume", "" + vol);
	}

	static int setRenderMuteStateJNI(String device, int mute) {
		return control(device, "mute", "" + mute);
	}

	static int getRenderVolumeJNI(String device) {
		return read(device, "volume");
	}

	static int getRenderMuteStateJNI(String device) {
		return read(device, "mute");
	}

	static int setRenderSeekPosJNI(String device, int pos) {
		return control(device, "seek", "" + pos);
	}

	static int getRenderCurrentPosJNI(String device) {
		return read(device, "seek");
	}

	static int getRenderCurrentDurationJNI(String device) {
		return known(device) ? 0 : IDLNA.DLNA_CODE_NO_SUCH_DEVICE;
	}

	private static boolean known(String device) {
		return tvUrl != null && LoopbackTv.UDN.equals(device);
	}

	private static int read(String device, String name) {
		if (!known(device)) {
			return IDLNA.DLNA_CODE_NO_SUCH_DEVICE;
		}
		try {
			Matcher m = Pattern.compile("\\b" + name + "=(-?\\d+)").matcher(http(tvUrl + "/control", ""));
			return m.find() ? Integer.parseInt(m.group(1)) : 0;
		} catch (Exception e) {
			return IDLNA.DLNA_CODE_NETPOST_FAIL;
		}
	}

	/** Sends name/value pairs to the TV; a changed play state comes back as a TransportState event. */
	private static int control(String device, String... pairs) {
		if (!known(device)) {
			return IDLNA.DLNA_CODE_NO_SUCH_DEVICE;
		}
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < pairs.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
			}
			http(tvUrl + "/control", body.toString());
			for (int i = 0; i < pairs.length; i += 2) {
				if (pairs[i].equals("state") && eventBridge != null) {
					call(eventBridge, "onEvent", device, "TransportState", pairs[i + 1]);
				}
			}
			return 0;
		} catch (Exception e) {
			return IDLNA.DLNA_CODE_NETPOST_FAIL;
		}
	}

	private static String http(String url, String post) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(java.net.Proxy.NO_PROXY);
		if (post != null) {
			c.setDoOutput(true);
			OutputStream out = c.getOutputStream();
			out.write(post.getBytes("UTF-8"));
			out.close();
		}
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		for (int n; (n = in.read(buf)) > 0;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}

	private static String tag(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
		return m.find() ? m.group(1) : "";
	}

	private static void call(Object target, String name, Object... args) throws Exception {
		if (target == null) {
			return;
		}
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				m.invoke(target, args);
			}
		}
	}
}

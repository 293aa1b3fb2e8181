/*
 * Contract for native handlers of bridge calls routed by service name.
 */
package com.ms.smartsoundbox.music.qq;

import org.json.JSONObject;

public interface QQWebViewJSListener {

	public boolean onJsCallNativeFunc(String func, JSONObject params);
}

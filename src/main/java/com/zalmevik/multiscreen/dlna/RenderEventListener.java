/*
 * Receives one event from the renderer with the given UDN: its type and a text value.
 */
package com.zalmevik.multiscreen.dlna;

import com.zalmevik.multiscreen.dlna.enums.DLNARenderEventType;

public interface RenderEventListener {
	int onEvent(String deviceUdn, DLNARenderEventType type, String value);
}

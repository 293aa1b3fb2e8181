package com.zalmevik.multiscreen.dlna;

/**
 * Receives the stack's life-cycle results (msginfo) and the monitored renderer's events (renderinfo).
 */
public interface Callbackinterface {
	enum MsgType {
		MSG_INFO_STATUS_OK, MSG_INFO_STATUS_BAD, MSG_INFO_OTHER, MSG_INFO_UNINITOK, MSG_INFO_UNINITBAD
	}

	void msginfo(MsgType name);

	void renderinfo(String deviceId, String request, String type, String value);
}

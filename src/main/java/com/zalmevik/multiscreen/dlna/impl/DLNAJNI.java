/*
 * Routes app calls to the native mbldlna library, or to the same-named methods of MblDlna when
 * that library failed to load, with each public method logging its arguments before the call.
 * startDLNA stores the two app listeners in static fields, while the native side is always handed
 * the same two inner adapter objects. These adapters turn event-name strings and integer codes
 * into the enums and forward to whichever listener is stored at that moment. stopDLNA, or a failed
 * start, clears those fields, so later callbacks are logged and answered with 0. All state is
 * static, so a second startDLNA replaces the listeners of the first.
 */
package com.zalmevik.multiscreen.dlna.impl;

import com.zalmevik.multiscreen.dlna.DeviceListener;
import com.zalmevik.multiscreen.dlna.RenderEventListener;
import com.zalmevik.multiscreen.dlna.enums.DLNADeviceStatus;
import com.zalmevik.multiscreen.dlna.enums.DLNADeviceType;
import com.zalmevik.multiscreen.dlna.enums.DLNAPlayState;
import com.zalmevik.multiscreen.dlna.enums.DLNARenderEventType;
import com.zalmevik.multiscreen.dlna.model.DLNADevice;
import com.zalmevik.multiscreen.dlna.model.DLNAOnlineMediaItem;
import com.zalmevik.multiscreen.dlna.util.Log;

import java.util.List;

public class DLNAJNI {
	private static final String TAG = "DLNAJNI";

	/**
	 * Integer codes shared with the native layer; the device-status and device-type codes are
	 * decoded in DeviceListenerJNI.onStatus.
	 */
	private static final int CONST_DLNA_DEVICE_STATUS_OFFLINE = 0;
	private static final int CONST_DLNA_DEVICE_STATUS_ONLINE = 1;
	private static final int CONST_DLNA_DEVICE_TYPE_NONE = 0;
	private static final int CONST_DLNA_DEVICE_TYPE_RENDER = 1;
	private static final int CONST_DLNA_DEVICE_TYPE_SERVER = 2;
	private static final int CONST_DLNA_DEVICE_TYPE_ALL = 3;

	private static final int CONST_DLNA_MUTE_STATE_FALSE = 0;
	private static final int CONST_DLNA_MUTE_STATE_TRUE = 1;

	/**
	 * setRenderPlayStatus sends only the PLAY, PAUSE and STOP codes.
	 */
	private static final int CONST_DLNA_PLAY_STATE_PLAY = 0;
	private static final int CONST_DLNA_PLAY_STATE_PAUSE = 1;
	private static final int CONST_DLNA_PLAY_STATE_STOP = 2;
	private static final int CONST_DLNA_PLAY_STATE_PREVIOUS = 3;
	private static final int CONST_DLNA_PLAY_STATE_NEXT = 4;

	/**
	 * Created once in the static block and passed to every start call, so the native side holds
	 * these same adapters even as the app listeners change.
	 */
	private static RenderEventListenerJNI eventListenerJNI;
	private static DeviceListenerJNI deviceListenerJNI;

	/**
	 * Set by startDLNA and nulled by stopDLNA or a failed start; each adapter copies one into a
	 * local per callback, so a clear between its null check and its call cannot cause a null
	 * dereference.
	 */
	private static RenderEventListener eventListener = null;
	private static DeviceListener deviceListener = null;
	/** Without the library the calls go to its stand-in, MblDlna. */
	private static boolean LOADED = false;

	static {
		// A failed load is only logged, so the class still initializes; each call after that goes
		// to the stand-in.
		try {
			System.loadLibrary("mbldlna");
			LOADED = true;
		} catch (UnsatisfiedLinkError ignore) {
			Log.e(TAG, "load library fail!");
		}

		// Built whether or not the load succeeded, because either backend receives them in
		// startDLNA.
		eventListenerJNI = new RenderEventListenerJNI();
		deviceListenerJNI = new DeviceListenerJNI();
	}

	public static int startDLNA(String packageName, String ip, RenderEventListener renderEventListener,
			DeviceListener deviceListener) {
		Log.i(TAG, "startDLNA: path{" + packageName + "} ip{" + ip + "}");
		// Listeners are stored before the start call so that callbacks fired while starting
		// already reach the app.
		DLNAJNI.eventListener = renderEventListener;
		DLNAJNI.deviceListener = deviceListener;

		int result = LOADED ? startDLNAJNI(packageName, ip, eventListenerJNI, deviceListenerJNI)
				: MblDlna.startDLNAJNI(packageName, ip, eventListenerJNI, deviceListenerJNI);

		// Any nonzero result counts as failure; the listeners are cleared before stop is called on
		// the same backend, so callbacks raised during that stop are dropped.
		if (result != 0) {
			Log.e(TAG, "startDLNA fail: " + result + "!");
			DLNAJNI.eventListener = null;
			DLNAJNI.deviceListener = null;
			if (LOADED) stopDLNAJNI(); else MblDlna.stopDLNAJNI();
		}

		// The backend's code is returned unchanged, with 0 meaning success as checked above.
		return result;
	}

	public static int stopDLNA() {
		Log.d(TAG, "stopDLNA");
		// Cleared before the backend stops, so events raised during shutdown are logged and
		// ignored rather than delivered.
		eventListener = null;
		deviceListener = null;
		return LOADED ? stopDLNAJNI() : MblDlna.stopDLNAJNI();
	}

	public static int search(String ip) {
		Log.d(TAG, "search: ip{" + ip + "}");
		return LOADED ? searchJNI(ip) : MblDlna.searchJNI(ip);
	}

	public static int pushLocalResource(String device, String path, String resolution) {
		Log.d(TAG, "pushLocalResource: deviceUdn{" + device + "} path{" + path + "} resolution{" + resolution + "}");
		return LOADED ? pushLocalResourceJNI(device, path, resolution) : MblDlna.pushLocalResourceJNI(device, path, resolution);
	}

	public static int pushOnlineResource(String device, String uri) {
		Log.d(TAG, "pushOnlineResource: deviceUdn{" + device + "} uri{" + uri + "}");
		return LOADED ? pushOnlineResourceJNI(device, uri) : MblDlna.pushOnlineResourceJNI(device, uri);
	}

	public static int isSupportPushResourceList(String device) {
		Log.d(TAG, "isSupportPushResourceList: deviceUdn{" + device + "}");
		return LOADED ? isSupportPushResourceListJNI(device) : MblDlna.isSupportPushResourceListJNI(device);
	}

	public static int pushOnlineResourceList(String device, List<DLNAOnlineMediaItem> mediaItemList, int index) {
		Log.d(TAG, "pushOnlineResourceList: deviceUdn{" + device + "} index{" + index + "}");
		// The list is walked for logging before the backend call, so a null list throws
		// NullPointerException here and neither backend is reached.
		for (DLNAOnlineMediaItem item : mediaItemList) {
			Log.d(TAG, "pushOnlineResourceList item: title{" + item.getTitle() + "} uri{" + item.getUri() + "} info{"
					+ item.getInfo() + "} type{" + item.getType() + "}");
		}
		return LOADED ? pushOnlineResourceListJNI(device, mediaItemList, index) : MblDlna.pushOnlineResourceListJNI(device, mediaItemList, index);
	}

	public static int monitorRenderEvent(String device) {
		Log.d(TAG, "monitorRenderEvent: deviceUdn{" + device + "}");
		return LOADED ? monitorRenderEventJNI(device) : MblDlna.monitorRenderEventJNI(device);
	}

	public static int unmonitorRenderEvent(String device) {
		Log.d(TAG, "unmonitorRenderEvent: deviceUdn{" + device + "}");
		return LOADED ? unmonitorRenderEventJNI(device) : MblDlna.unmonitorRenderEventJNI(device);
	}

	public static int setRenderPlayStatus(String device, DLNAPlayState state) {
		Log.d(TAG, "setRenderPlayStatus: deviceUdn{" + device + "} state{" + state + "}");

		// A null state throws NullPointerException at the switch; any state other than play, pause
		// or stop returns -1 without reaching either backend.
		int playState;
		switch (state) {
		case DLNA_PLAY_STATE_PLAY:
			playState = CONST_DLNA_PLAY_STATE_PLAY;
			break;
		case DLNA_PLAY_STATE_PAUSE:
			playState = CONST_DLNA_PLAY_STATE_PAUSE;
			break;
		case DLNA_PLAY_STATE_STOP:
			playState = CONST_DLNA_PLAY_STATE_STOP;
			break;
		default:
			return -1;
		}

		return LOADED ? setRenderPlayStateJNI(device, playState) : MblDlna.setRenderPlayStateJNI(device, playState);
	}

	public static int setRenderVolume(String device, int vol) {
		Log.d(TAG, "setRenderVolume: deviceUdn{" + device + "} vol{" + vol + "}");
		return LOADED ? setRenderVolumeJNI(device, vol) : MblDlna.setRenderVolumeJNI(device, vol);
	}

	public static int setRenderMuteState(String device, boolean mute) {
		Log.d(TAG, "setRenderMuteState: deviceUdn{" + device + "} mute{" + mute + "}");
		// The boolean goes to the backend as 1 for muted and 0 for unmuted.
		return LOADED ? setRenderMuteStateJNI(device, mute ? CONST_DLNA_MUTE_STATE_TRUE : CONST_DLNA_MUTE_STATE_FALSE) : MblDlna.setRenderMuteStateJNI(device, mute ? CONST_DLNA_MUTE_STATE_TRUE : CONST_DLNA_MUTE_STATE_FALSE);
	}

	public static int getRenderVolume(String device) {
		Log.d(TAG, "getRenderVolume: deviceUdn{" + device + "}");
		return LOADED ? getRenderVolumeJNI(device) : MblDlna.getRenderVolumeJNI(device);
	}

	/**
	 * The backend's integer is passed through unchanged; nothing here turns it into a boolean.
	 */
	public static int getRenderMuteState(String device) {
		Log.d(TAG, "getRenderMuteState: deviceUdn{" + device + "}");
		return LOADED ? getRenderMuteStateJNI(device) : MblDlna.getRenderMuteStateJNI(device);
	}

	public static int setRenderSeekPos(String device, int pos) {
		Log.d(TAG, "setRenderSeekPos: deviceUdn{" + device + "} pos{" + pos + "}");
		return LOADED ? setRenderSeekPosJNI(device, pos) : MblDlna.setRenderSeekPosJNI(device, pos);
	}

	public static int getRenderCurrentPos(String device) {
		Log.d(TAG, "getRenderCurrentPos: deviceUdn{" + device + "}");
		return LOADED ? getRenderCurrentPosJNI(device) : MblDlna.getRenderCurrentPosJNI(device);
	}

	public static int getRenderCurrentDuration(String device) {
		Log.d(TAG, "getRenderCurrentDuration: deviceUdn{" + device + "}");
		return LOADED ? getRenderCurrentDurationJNI(device) : MblDlna.getRenderCurrentDurationJNI(device);
	}

	private native static int searchJNI(String ip);

	private native static int startDLNAJNI(String packageName, String ip, RenderEventListenerJNI eventListenerJNI,
			DeviceListenerJNI deviceListenerJNI);

	private native static int stopDLNAJNI();

	private native static int pushLocalResourceJNI(String device, String path, String resolution);

	private native static int pushOnlineResourceJNI(String device, String uri);

	private native static int isSupportPushResourceListJNI(String device);

	private native static int pushOnlineResourceListJNI(String device, List<DLNAOnlineMediaItem> mediaItemList,
			int index);

	private native static int monitorRenderEventJNI(String device);

	private native static int unmonitorRenderEventJNI(String device);

	private native static int setRenderPlayStateJNI(String device, int playState);

	private native static int setRenderVolumeJNI(String device, int vol);

	private native static int setRenderMuteStateJNI(String device, int mute);

	private native static int getRenderVolumeJNI(String device);

	private native static int getRenderMuteStateJNI(String device);

	private native static int setRenderSeekPosJNI(String device, int pos);

	private native static int getRenderCurrentPosJNI(String device);

	private native static int getRenderCurrentDurationJNI(String device);

	/**
	 * Adapter handed to the native layer; onEvent maps the event name to DLNARenderEventType and
	 * forwards to the current app listener, returning 0 when none is set.
	 */
	private static class RenderEventListenerJNI {
		public int onEvent(String dev, String eventName, String eventArg) {
			Log.i(TAG, "onRenderEvent: dev{" + dev + "} type{" + eventName + "} val{" + eventArg + "}");

			RenderEventListener listener = eventListener;
			if (listener == null) {
				Log.w(TAG, "eventListener null!");
				return 0;
			}

			DLNARenderEventType eventType;
			// Names are compared case-sensitively; a null or unrecognised name becomes
			// DLNA_RENDER_UNKNOWN_EVENT, and its argument is passed on unchanged.
			if ("Mute".equals(eventName)) {
				eventType = DLNARenderEventType.DLNA_RENDER_MUTE_EVENT;
			} else if ("Volume".equals(eventName)) {
				eventType = DLNARenderEventType.DLNA_RENDER_VOLUME_EVENT;
			} else if ("TransportState".equals(eventName)) {
				eventType = DLNARenderEventType.DLNA_RENDER_TRANSPORTSTATE_EVENT;
			} else if ("AVTransportURIListIndex".equals(eventName)) {
				// An index of "-1" becomes DLNA_RENDER_PLAYLIST_NOT_PLAYING_EVENT with an empty
				// argument; any other value, such as "2", becomes an index-change event with "2"
				// kept.
				if ("-1".equals(eventArg)) {
					eventType = DLNARenderEventType.DLNA_RENDER_PLAYLIST_NOT_PLAYING_EVENT;
					eventArg = "";
				} else {
					eventType = DLNARenderEventType.DLNA_RENDER_PLAYLIST_INDEX_CHANGE_EVENT;
				}
			} else {
				eventType = DLNARenderEventType.DLNA_RENDER_UNKNOWN_EVENT;
			}

			// The listener's return value goes back to the native caller.
			return listener.onEvent(dev, eventType, eventArg);
		}
	}

	/**
	 * Adapter handed to the native layer; onStatus builds a DLNADevice from the reported fields
	 * and forwards it with its decoded status to the current app listener.
	 */
	private static class DeviceListenerJNI {
		public int onStatus(String newdevice_udn, String newdevice_name, String newdevice_uri, String newdevice_modelName,
				String newdevice_modelDescription, String newdevice_manufacturer, int deviceType, int deviceStatus) {
			Log.i(TAG, "onDeviceStatus: dev{" + newdevice_udn + "} name{" + newdevice_name + "} uri{"
					+ newdevice_uri + "} type{" + deviceType + "} status{" + deviceStatus + "}");
			Log.d(TAG,
					"modelName{" + newdevice_modelName + "} manufacturer{" + newdevice_manufacturer + "}"
							+ " modelDescription{" + newdevice_modelDescription + "}");

			DeviceListener listener = deviceListener;
			if (listener == null) {
				Log.w(TAG, "deviceListener null!");
				return 0;
			}

			DLNADeviceType dType;
			// Code 1 maps to render and 2 to server; every other code, including 0 and 3, maps to
			// DLNA_DEV_TYPE_NONE, so the device is still reported.
			switch (deviceType) {
			case  CONST_DLNA_DEVICE_TYPE_RENDER:
				dType = DLNADeviceType.DLNA_DEV_TYPE_RENDER;
				break;
			case CONST_DLNA_DEVICE_TYPE_SERVER:
				dType = DLNADeviceType.DLNA_DEV_TYPE_SERVER;
				break;
			default:
				dType = DLNADeviceType.DLNA_DEV_TYPE_NONE;
				break;
			}
			
			DLNADeviceStatus status;
			// Status codes other than 0 and 1 end the callback with 0, and the listener never
			// hears of that device; a status of 5, for example, is only logged.
			switch (deviceStatus) {
			case CONST_DLNA_DEVICE_STATUS_ONLINE:
				status = DLNADeviceStatus.DLNA_DEV_STATUS_ONLINE;
				break;
			case CONST_DLNA_DEVICE_STATUS_OFFLINE:
				status = DLNADeviceStatus.DLNA_DEV_STATUS_OFFLINE;
				break;
			default:
				return 0;
			}

			// The constructor takes the name before the udn, the reverse of the callback's
			// parameter order.
			DLNADevice device = new DLNADevice(newdevice_name, newdevice_udn, newdevice_uri, dType,
					newdevice_modelName, newdevice_modelDescription, newdevice_manufacturer);
			return listener.onStatus(device, status);
		}
	}
}

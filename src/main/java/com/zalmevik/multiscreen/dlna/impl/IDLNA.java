/*
 * Gives Android code one object for a native DLNA stack reached through DLNAJNI. Control calls are
 * forwarded to native methods, and each call and its result is logged. A lazily built singleton
 * starts and stops the stack. A shared busy flag lets only one start or stop run at a time. Native
 * callbacks come in through two internal listeners. The device listener keeps a locked list of
 * online devices keyed by UDN before passing a copy to the app's listener. The render listener
 * only forwards. getDeviceList hands out copies of the cached devices.
 */
package com.zalmevik.multiscreen.dlna.impl;

import android.content.Context;

import com.zalmevik.multiscreen.dlna.DLNA;
import com.zalmevik.multiscreen.dlna.DeviceListener;
import com.zalmevik.multiscreen.dlna.RenderEventListener;
import com.zalmevik.multiscreen.dlna.enums.DLNADeviceStatus;
import com.zalmevik.multiscreen.dlna.enums.DLNADeviceType;
import com.zalmevik.multiscreen.dlna.enums.DLNAPlayState;
import com.zalmevik.multiscreen.dlna.enums.DLNARenderEventType;
import com.zalmevik.multiscreen.dlna.model.DLNADevice;
import com.zalmevik.multiscreen.dlna.model.DLNALocalMediaItem;
import com.zalmevik.multiscreen.dlna.model.DLNAOnlineMediaItem;
import com.zalmevik.multiscreen.dlna.util.FileUtil;
import com.zalmevik.multiscreen.dlna.util.Log;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IDLNA implements DLNA {

	/**
	 * Negative result codes; start and stop return DLNA_CODE_LIFECYCLE_ERR when another start or
	 * stop is already running.
	 */
	public static final int DLNA_CODE_NO_SUCH_ACTION = -40001;
	public static final int DLNA_CODE_NO_SUCH_SERVICE = -40002;
	public static final int DLNA_CODE_NO_SUCH_DEVICE = -40003;
	public static final int DLNA_CODE_NETPOST_FAIL = -40004;
	public static final int DLNA_CODE_ERROR_ARGS = -40000;
	public static final int DLNA_CODE_LIFECYCLE_ERR = -2;

	private static final String TAG = "IDLNA";
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built object to
	 * other threads.
	 */
	private static volatile IDLNA singleton = null;

	/**
	 * The app's listeners, one of each at most. The callbacks read each into a local first, so a
	 * concurrent unregister between the null check and the call cannot cause a
	 * NullPointerException.
	 */
	private RenderEventListener registerRenderEventListener = null;
	private DeviceListener registerDeviceListener = null;
	/**
	 * Cache of online devices, read and written only under listLock. mDeviceListener fills it from
	 * native callbacks and searchDevices empties it.
	 */
	private List<DLNADevice> deviceList = new LinkedList<DLNADevice>();
	private Object listLock = new Object();
	private Object dlnaStackLifeCycleLock = new Object();
	/**
	 * Test-and-set happens under dlnaStackLifeCycleLock, but the reset in finally runs outside it;
	 * volatile makes that reset visible to the next caller.
	 */
	private volatile boolean isDoingLifeCycleChange = false;

	private IDLNA() {
		// empty
	}

	public static DLNA getInstance() {
		if (singleton == null) {
			synchronized (IDLNA.class) {
				if (singleton == null) {
					singleton = new IDLNA();
					Log.i(TAG, "IDLNA created!");
				}
			}
		}
		return singleton;
	}

	private static boolean IsIPLegal(String ip) {
		if ((ip == null) || ("".equals(ip))) {
			return false;
		}

		String regexRule = "^(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|[1-9])"
				+ "\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)"
				+ "\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)"
				+ "\\.(1\\d{2}|2[0-4]\\d|25[0-5]|[1-9]\\d|\\d)$";
		Pattern p = Pattern.compile(regexRule);
		Matcher m = p.matcher(ip);
		if (!(m.matches())) {
			return false;
		} else {
			return true;
		}
	}

	public int start(Context context, String ip) {
		Log.i(TAG, "start ip: " + ip);
		synchronized (this.dlnaStackLifeCycleLock) {
			// A second start or stop is refused at once rather than made to wait.
			if (this.isDoingLifeCycleChange) {
				Log.e(TAG, "life cycle error when start");
				return DLNA_CODE_LIFECYCLE_ERR;
			}
			this.isDoingLifeCycleChange = true;
		}

		// An ip that fails IsIPLegal, including null or empty, is not rejected; it is passed to
		// the native stack as null.
		String filterIp = null;
		if (IsIPLegal(ip)) {
			filterIp = ip;
		}

		// The native stack gets the app's data directory, and its MediaServer subfolder is
		// prepared by FileUtil before the stack starts.
		String packageName = context.getPackageName();
		String dlnaPath = "/data/data/" + packageName;
		String FileInitPath = "/data/data/" + packageName + "/MediaServer/";
		Log.d(TAG, "FileInitPath is------- :" + FileInitPath);

		try {
			FileUtil.Fileinit(context, FileInitPath);

			// The internal listeners are handed over, not the app's, so the app may register or
			// swap its listeners at any time after start.
			int ret = DLNAJNI.startDLNA(dlnaPath, filterIp, mRenderEventListener, mDeviceListener);
			Log.i(TAG, "start ret: " + ret);
			return ret;
		} finally {
			// Clears the flag even if Fileinit or the native call throws, so a failed start does
			// not block later lifecycle calls.
			this.isDoingLifeCycleChange = false;
		}
	}

	public int stop() {
		Log.i(TAG, "stop");
		synchronized (this.dlnaStackLifeCycleLock) {
			if (this.isDoingLifeCycleChange) {
				Log.e(TAG, "life cycle error when stop");
				return DLNA_CODE_LIFECYCLE_ERR;
			}
			this.isDoingLifeCycleChange = true;
		}

		try {
			int ret = DLNAJNI.stopDLNA();
			Log.i(TAG, "stop ret: " + ret);
			return ret;
		} finally {
			this.isDoingLifeCycleChange = false;
		}
	}

	/**
	 * Replaces any earlier listener; always returns 0.
	 */
	public int registerRenderEventListener(RenderEventListener listener) {
		Log.i(TAG, "registerRenderEventListener: " + listener);
		this.registerRenderEventListener = listener;
		return 0;
	}

	public int unregisterRenderEventListener() {
		Log.i(TAG, "unregisterRenderEventListener");
		this.registerRenderEventListener = null;
		return 0;
	}

	public int registerDeviceListener(DeviceListener listener) {
		Log.i(TAG, "registerDeviceListener: " + listener);
		this.registerDeviceListener = listener;
		return 0;
	}

	public int unregisterDeviceListener() {
		Log.i(TAG, "unregisterDeviceListener");
		this.registerDeviceListener = null;
		return 0;
	}

	/**
	 * Searches for one device by UDN; unlike searchDevices it leaves the cached device list
	 * untouched.
	 */
	public int searchDevice(String udn) {
		Log.i(TAG, "searchDevice ip: " + udn);
		int ret = DLNAJNI.search(udn);
		Log.i(TAG, "searchDevice ret: " + ret);
		return ret;
	}

	public int searchDevices() {
		Log.i(TAG, "searchDevices");
		// Emptying the cache first means the list is rebuilt only from the online callbacks that
		// follow this search.
		synchronized (this.listLock) {
			this.deviceList.clear();
		}
		int ret = DLNAJNI.search(null);
		Log.i(TAG, "searchDevices ret: " + ret);
		return ret;
	}

	public int pushLocalResource(String deviceUdn, DLNALocalMediaItem mediaItem) {
		// A null mediaItem throws NullPointerException here, before any native call.
		Log.i(TAG, "pushLocalResource: deviceUdn{" + deviceUdn + "} mediaItem{" + mediaItem.toString() + "}");

		int ret = DLNAJNI.pushLocalResource(deviceUdn, mediaItem.getPath(), mediaItem.getResolution());
		Log.i(TAG, "pushLocalResource ret: " + ret);
		return ret;
	}

	public int pushOnlineResource(String deviceUdn, DLNAOnlineMediaItem mediaItem) {
		Log.i(TAG, "pushOnlineResource: deviceUdn{" + deviceUdn + "} mediaItem{" + mediaItem.toString() + "}");
		int ret = DLNAJNI.pushOnlineResource(deviceUdn, mediaItem.getUri());
		Log.i(TAG, "pushOnlineResource ret: " + ret);
		return ret;
	}

	public int isSupportPushResourceList(String deviceUdn) {
		Log.i(TAG, "isSupportPushResourceList: deviceUdn{" + deviceUdn + "}");
		int ret = DLNAJNI.isSupportPushResourceList(deviceUdn);
		Log.i(TAG, "isSupportPushResourceList ret: " + ret);
		return ret;
	}

	public int pushOnlineResourceList(String deviceUdn, List<DLNAOnlineMediaItem> resourceList, int position) {
		Log.i(TAG, "pushOnlineResourceList: deviceUdn{" + deviceUdn + "} index{" + position + "}");
		// A null resourceList throws here; each item is logged before the whole list goes to
		// native code.
		for (DLNAOnlineMediaItem item : resourceList) {
			Log.i(TAG, "pushOnlineResourceList: item{" + item.toString() + "}");
		}

		int ret = DLNAJNI.pushOnlineResourceList(deviceUdn, resourceList, position);
		Log.i(TAG, "pushOnlineResourceList ret: " + ret);
		return ret;
	}

	public int monitorRenderEvent(String deviceUdn) {
		Log.i(TAG, "monitorRenderEvent: deviceUdn{" + deviceUdn + "}");
		int ret = DLNAJNI.monitorRenderEvent(deviceUdn);
		Log.i(TAG, "monitorRenderEvent ret: " + ret);
		return ret;
	}

	public int unmonitorRenderEvent(String deviceUdn) {
		Log.i(TAG, "unmonitorRenderEvent: deviceUdn{" + deviceUdn + "}");
		int ret = DLNAJNI.unmonitorRenderEvent(deviceUdn);
		Log.i(TAG, "unmonitorRenderEvent ret: " + ret);
		return ret;
	}

	public int setRenderPlayStatus(String deviceUdn, DLNAPlayState playState) {
		Log.i(TAG, "setRenderPlayStatus: deviceUdn{" + deviceUdn + "} state{" + playState + "}");
		int ret = DLNAJNI.setRenderPlayStatus(deviceUdn, playState);
		Log.i(TAG, "setRenderPlayStatus ret: " + ret);
		return ret;
	}

	public int setRenderVolume(String deviceUdn, int volume) {
		Log.i(TAG, "setRenderVolume: deviceUdn{" + deviceUdn + "} vol{" + volume + "}");
		// Clamps to 0-100 before the native call; 150 is sent as 100 and -5 as 0.
		if (volume < 0) {
			volume = 0;
		} else if (volume > 100) {
			volume = 100;
		}

		int ret = DLNAJNI.setRenderVolume(deviceUdn, volume);
		Log.i(TAG, "setRenderVolume ret: " + ret);
		return ret;
	}

	public int setRenderMuteState(String deviceUdn, boolean mute) {
		Log.i(TAG, "setRenderMuteState: deviceUdn{" + deviceUdn + "} mute{" + mute + "}");
		int ret = DLNAJNI.setRenderMuteState(deviceUdn, mute);
		Log.i(TAG, "setRenderMuteState ret: " + ret);
		return ret;
	}

	public int getRenderVolume(String deviceUdn) {
		Log.i(TAG, "getRenderVolume: deviceUdn{" + deviceUdn + "}");
		int ret = DLNAJNI.getRenderVolume(deviceUdn);
		Log.i(TAG, "getRenderVolume ret: " + ret);
		return ret;
	}

	public int getRenderMuteState(String deviceUdn) {
		Log.i(TAG, "getRenderMuteState: deviceUdn{" + deviceUdn + "}");
		int ret = DLNAJNI.getRenderMuteState(deviceUdn);
		Log.i(TAG, "getRenderMuteState ret: " + ret);
		return ret;
	}

	public int setRenderSeekPos(String deviceUdn, int seekPos) {
		Log.i(TAG, "setRenderSeekPos: deviceUdn{" + deviceUdn + "} pos{" + seekPos + "}");
		int ret = DLNAJNI.setRenderSeekPos(deviceUdn, seekPos);
		Log.i(TAG, "setRenderSeekPos ret: " + ret);
		return ret;
	}

	public int getRenderCurrentPos(String deviceUdn) {
		Log.i(TAG, "getRenderCurrentPos: deviceUdn{" + deviceUdn + "}");
		int ret = DLNAJNI.getRenderCurrentPos(deviceUdn);
		Log.i(TAG, "getRenderCurrentPos ret: " + ret);
		return ret;
	}

	public int getRenderCurrentDuration(String deviceUdn) {
		Log.i(TAG, "getRenderCurrentDuration: deviceUdn{" + deviceUdn + "}");
		int ret = DLNAJNI.getRenderCurrentDuration(deviceUdn);
		Log.i(TAG, "getRenderCurrentDuration ret: " + ret);
		return ret;
	}

	/**
	 * NONE yields an empty list, ALL yields every cached device, and any other type filters on
	 * getType. Copies are returned so callers cannot change the cache. The lock is held only while
	 * copying, and logging happens after it is released.
	 */
	public List<DLNADevice> getDeviceList(DLNADeviceType type) {
		Log.i(TAG, "getDeviceList: type{" + type + "}");
		List<DLNADevice> result = new ArrayList<DLNADevice>();
		synchronized (this.listLock) {
			if (type == DLNADeviceType.DLNA_DEV_TYPE_NONE) {
				// do nothing
			} else if (type == DLNADeviceType.DLNA_DEV_TYPE_ALL) {
				for (DLNADevice adev : deviceList) {
					result.add(adev.copy());
				}
			} else {
				for (DLNADevice adev : deviceList) {
					if (type == adev.getType()) {
						result.add(adev.copy());
					}
				}
			}
		}

		for (DLNADevice dev : result) {
			Log.i(TAG, "getDeviceList retult: dev{" + dev + "}");
		}

		return result;
	}

	private DeviceListener mDeviceListener = new DeviceListener() {
		// Device status callback from the native stack; it updates the cache first, then notifies
		// the app.
		public int onStatus(DLNADevice device, DLNADeviceStatus status) {
			Log.i(TAG, "onDeviceStatus: status{" + status + "} dev{" + device.toString() + "}");
			synchronized (listLock) {
				DLNADevice findDev = null;

				String udn = device.getUdn();
				// A device without a UDN is dropped and the app listener is not called.
				if (null == udn) {
					Log.w(TAG, "udn null! dev: {" + device.toString() + "}");
					return 0;
				}

				// There is no break, so the last match wins; because adds happen only when no
				// match exists, the list holds at most one entry per UDN.
				for (DLNADevice adev : deviceList) {
					if (udn.equals(adev.getUdn())) {
						findDev = adev;
					}
				}
				Log.i(TAG, "onDeviceStatus list check: dev{" + device.getUdn() + "} status{" + status + "}"
						+ ((null == findDev) ? " not found" : " found"));
				// ONLINE for an unknown UDN adds the native object itself, and OFFLINE for a known
				// one removes it. ONLINE for a known UDN keeps the older entry, and OFFLINE for an
				// unknown one does nothing.
				if (null == findDev) {
					if (status == DLNADeviceStatus.DLNA_DEV_STATUS_ONLINE) {
						deviceList.add(device);
					}
				} else {
					if (status == DLNADeviceStatus.DLNA_DEV_STATUS_OFFLINE) {
						deviceList.remove(findDev);
					}
				}
			}

			DeviceListener listener = registerDeviceListener;
			if (listener == null) {
				Log.e(TAG, "registerDeviceListener null!");
				return 0;
			}
			// The app listener's return value becomes the callback's result, and it gets a copy so
			// it cannot change the cached entry.
			return listener.onStatus(device.copy(), status);
		}
	};

	private RenderEventListener mRenderEventListener = new RenderEventListener() {
		public int onEvent(String deviceUdn, DLNARenderEventType eventType, String value) {
			Log.i(TAG, "onRenderEvent: dev{" + deviceUdn + "} type{" + eventType + "} val{" + value + "}");
			// Same local-read pattern as the device callback; returns 0 when no app listener is
			// set.
			RenderEventListener listener = registerRenderEventListener;
			if (listener == null) {
				Log.e(TAG, "registerRenderEventListener null!");
				return 0;
			}
			return listener.onEvent(deviceUdn, eventType, value);
		}
	};
}

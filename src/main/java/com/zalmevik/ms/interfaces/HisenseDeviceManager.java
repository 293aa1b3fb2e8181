/*
 * Drives TV discovery through the static DlnaInterface. Starting, stopping and restarting the
 * stack are queued on one single-thread executor, so they run off the caller's thread in call
 * order. Their outcome is posted to the main thread and passed to whatever Callbackinterface
 * DlnaInterface holds at that moment. A search calls searchDevice on the caller's thread and arms
 * a main-thread timer that tells mCallBack when SEARCH_TIME_MS has passed. init(Context) must come
 * before initDlnaService, or the start reports a bad status.
 */
package com.zalmevik.ms.interfaces;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zalmevik.ms.Utils.Log;
import com.zalmevik.ms.deviceinfo.HisenseDevice;
import com.zalmevik.ms.interfaces.base.DeviceManager;
import com.zalmevik.multiscreen.dlna.Callbackinterface;
import com.zalmevik.multiscreen.dlna.DeviceListener;
import com.zalmevik.multiscreen.dlna.DlnaInterface;
import com.zalmevik.multiscreen.dlna.enums.DLNADeviceStatus;
import com.zalmevik.multiscreen.dlna.enums.DLNADeviceType;
import com.zalmevik.multiscreen.dlna.model.DLNADevice;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * TV discovery over DlnaInterface. The stack is started and stopped on one worker thread and the
 * result goes to DlnaInterface's Callbackinterface; a search ends after SEARCH_TIME_MS.
 */
public class HisenseDeviceManager extends DeviceManager {
	private static final String TAG = "HisenseDeviceManager";
	public static final long SEARCH_TIME_MS = 3000;
	private static HisenseDeviceManager sInstance;

	/**
	 * A single thread, so a queued stop always finishes before a start queued after it begins.
	 */
	private final ExecutorService mWorker = Executors.newSingleThreadExecutor();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private Context mContext;

	/**
	 * Only logs the status changes; the returned 0 goes back to the stack.
	 */
	private final DeviceListener mDeviceListener = new DeviceListener() {
		@Override
		public int onStatus(DLNADevice device, DLNADeviceStatus status) {
			Log.d(TAG, "device " + status + " " + device);
			return 0;
		}
	};

	/**
	 * One shared instance, so removeCallbacks can cancel a pending finish notice by identity.
	 */
	private final Runnable mSearchFinished = new Runnable() {
		@Override
		public void run() {
			if (mCallBack != null) {
				mCallBack.onDeviceListFindFinished();
			}
		}
	};

	public static synchronized HisenseDeviceManager getInstance() {
		if (sInstance == null) {
			sInstance = new HisenseDeviceManager();
		}
		return sInstance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext();
	}

	public void unInit() {
		mHandler.removeCallbacks(mSearchFinished);
		mCallBack = null;
	}

	public void initDlnaService() {
		initDlnaService("");
	}

	public void initDlnaService(final String ip) {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				// Without a stored context the start is skipped, and -1 takes the failure path, so
				// no listeners are registered.
				int ret = mContext == null ? -1 : DlnaInterface.start(mContext, ip);
				if (ret == 0) {
					DlnaInterface.registerDeviceListener(mDeviceListener);
					DlnaInterface.registerRenderEventListener();
				}
				report(ret == 0 ? Callbackinterface.MsgType.MSG_INFO_STATUS_OK : Callbackinterface.MsgType.MSG_INFO_STATUS_BAD);
			}
		});
	}

	public void unInitDlnaService() {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				DlnaInterface.unregisterDeviceListener();
				DlnaInterface.unregisterRenderEventListener();
				report(DlnaInterface.stop() == 0 ? Callbackinterface.MsgType.MSG_INFO_UNINITOK
						: Callbackinterface.MsgType.MSG_INFO_UNINITBAD);
			}
		});
	}

	public void refreshDlnaService(String ip) {
		mWorker.execute(new Runnable() {
			@Override
			public void run() {
				DlnaInterface.stop();
			}
		});
		// Queued after the stop above on the same worker, so the restart always runs stop and then
		// start.
		initDlnaService(ip);
	}

	public void startFindDevice() {
		startFindDevice("");
	}

	public void startFindDevice(String name) {
		DlnaInterface.searchDevice(name);
		// Restarts the timing window: searches at 0 ms and 2000 ms give a single finish notice at
		// 5000 ms.
		mHandler.removeCallbacks(mSearchFinished);
		mHandler.postDelayed(mSearchFinished, SEARCH_TIME_MS);
	}

	public ArrayList<HisenseDevice> getDeviceList() {
		ArrayList<HisenseDevice> list = new ArrayList<HisenseDevice>();
		for (DLNADevice device : DlnaInterface.getDeviceList(DLNADeviceType.DLNA_DEV_TYPE_RENDER)) {
			list.add(new HisenseDevice(device));
		}
		return list;
	}

	/**
	 * The callback is looked up when the posted runnable runs, so a callback replaced in the
	 * meantime receives the message; with none set the message is dropped.
	 */
	private void report(final Callbackinterface.MsgType type) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Callbackinterface callback = DlnaInterface.getCallfunc();
				if (callback != null) {
					callback.msginfo(type);
				}
			}
		});
	}
}

package com.zalmevik.ms.interfaces;

import com.zalmevik.ms.Utils.Log;
import com.zalmevik.ms.deviceinfo.HisenseDevice;
import com.zalmevik.ms.fly2tv.Fly2tvApplication;

/**
 * The link to the connected TV: announces the phone to it and receives the TV's input requests.
 */
public class HisenseDeviceInterface {
	/** Told when the connected TV asks the phone for text input. */
	public interface InputCallBack {
	}

	private static HisenseDeviceInterface sInstance;
	private InputCallBack mInputCallBack;
	private String mPhoneName;

	public static synchronized HisenseDeviceInterface getInstance() {
		if (sInstance == null) {
			sInstance = new HisenseDeviceInterface();
		}
		return sInstance;
	}

	public void setInputCallBack(InputCallBack callBack) {
		mInputCallBack = callBack;
	}

	/** Announces this phone by its model name to the current TV; false when no TV is connected. */
	public boolean startSendConnect(String model) {
		HisenseDevice device = Fly2tvApplication.getCurrentDevice();
		mPhoneName = model;
		Log.d("HisenseDeviceInterface", "connect " + model + " to " + device);
		return device != null;
	}
}

package com.zalmevik.ms.interfaces.base;

/**
 * Finds TVs and tells one listener how the search and the connection went.
 */
public abstract class DeviceManager {
	public interface CallBack {
		void onDeviceListFindFinished();

		void onDeviceConnected();

		void onDeviceConnectFailed();

		void onDeviceDisConnect();
	}

	protected CallBack mCallBack;

	public void setDeviceCallBack(CallBack callBack) {
		mCallBack = callBack;
	}
}

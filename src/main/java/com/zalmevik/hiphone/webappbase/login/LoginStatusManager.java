/*
 * Keeps a static, shared list of login listeners and passes login, logout and account-change
 * events to them in registration order. Registration skips a listener already present by equals,
 * so each listener is called once per event. Only the login notification iterates over a copy of
 * the list; the other two walk the live list by index.
 */
package com.zalmevik.hiphone.webappbase.login;

import android.util.Log;

import com.zalmevik.hiphone.webappbase.bean.SignOnInfo;
import com.zalmevik.hiphone.webappbase.util.JsonParseUtil;
import com.zalmevik.hitv.hicloud.bean.account.CustomerInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录相关状态回调
 *
 */
public class LoginStatusManager {
	private final static String TAG = "LoginStatusManager";
	/**
	 * 监听列表
	 */
	public static List<OnLoginStatusChangedListener> listeners = new ArrayList<OnLoginStatusChangedListener>();

	/**
	 * 注册登录状态监听
	 */
	public static void registerLoginStatusChangedListener(
			OnLoginStatusChangedListener listener) {
		// The contains check keeps the list free of duplicates.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * 取消注册登录状态监听
	 */
	public static void unRegisterLoginStatusChangedListener(
			OnLoginStatusChangedListener listener) {
		if (listeners.contains(listener))
			listeners.remove(listener);
	}

	/**
	 * 通知账号登录状态改变
	 */
	public static void notifyLoginStatusChanged(boolean isLogined,
			SignOnInfo signOnInfo) {
		// signOnInfo is turned into JSON here only for the log line.
		Log.d(TAG, "notifyLoginStatusChanged logined:" + isLogined
				+ " signOnInfo:"
				+ JsonParseUtil.getJsonStringFromObject(signOnInfo));
		if (listeners.size() > 0) {
			if (isLogined) {
				// Iterating a copy lets a listener unregister itself inside onLogined without a
				// ConcurrentModificationException.
				for (OnLoginStatusChangedListener listener : new ArrayList<OnLoginStatusChangedListener>(listeners)) {
					listener.onLogined(signOnInfo);
				}
			} else {
				// size() is read again on each pass, so a listener added during the loop is also
				// called.
				for (int i = 0; i < listeners.size(); i++) {
					listeners.get(i).onLoginOut(signOnInfo);
				}
			}
		}
	}

	/**
	 * 通知账号信息改变
	 */
	public static void notifyAccountStatusChanged(CustomerInfo customerInfo) {
		// A null customerInfo only skips this log; it is still passed to every listener below.
		if (customerInfo != null)
			Log.d(TAG, "notifyAccountStatusChanged getMobilePhone:"
					+ customerInfo.getMobilePhone() + " getPicUrl:"
					+ customerInfo.getPicUrl() + " getNickName:"
					+ customerInfo.getNickName());
		if (listeners.size() > 0) {
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).onAccountChange(customerInfo);
			}
		}
	}

	/**
	 * 清理所有监听
	 */
	public static void clearListeners(){
		listeners.clear();
	}

	/**
	 * 账号登录、取消状态监听
	 *
	 */
	public interface OnLoginStatusChangedListener {

		/**
		 * 账号登录回调
		 */
		void onLogined(SignOnInfo signOnInfo);

		/**
		 * 账号退出回调
		 */
		void onLoginOut(SignOnInfo signOnInfo);

		/**
		 * 账号信息改变
		 */
		void onAccountChange(CustomerInfo customerInfo);

	}
}

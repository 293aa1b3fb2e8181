/*
 * Holds a static list of listeners for third-party login results and forwards a WeChat login
 * result string to each one in registration order. Registration ignores duplicates. Notification
 * walks a snapshot, so a listener may unregister itself while it is being called.
 */
package com.zalmevik.hiphone.webappbase.login;

import java.util.ArrayList;
import java.util.List;

/**
 * 第三方账号登录状态回调
 *
 */
public class OauthLoginManager {
	/**
	 * 监听列表
	 */
	public static List<OnOauthResultListener> listeners = new ArrayList<OnOauthResultListener>();

	/**
	 * 注册第三方账号返回结果监听
	 */
	public static void registerOauthResultListener(
			OnOauthResultListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	/**
	 * 取消注册第三方账号返回结果监听
	 */
	public static void unRegisterOauthResultListener(
			OnOauthResultListener listener) {
		if (listeners.contains(listener))
			listeners.remove(listener);
	}

	/**
	 * 通知账号登录状态改变
	 */
	public static void notifyWeChatLoginResult(String result) {
		if (listeners.size() > 0) {
			List<OnOauthResultListener> snapshot = new ArrayList<OnOauthResultListener>(listeners);
			for (int i = 0; i < snapshot.size(); i++) {
				snapshot.get(i).onWeChatLogin(result);
			}
		}
	}

	/**
	 * 清理所有监听
	 */
	public static void clearListeners(){
		// After clearing, no result is delivered until listeners register again.
		listeners.clear();
	}

	/**
	 * 第三方账号登录返回数据监听
	 *
	 */
	public interface OnOauthResultListener {
		/**
		 * 微信账号登录返回数据回调
		 */
		void onWeChatLogin(String result);
	}
}

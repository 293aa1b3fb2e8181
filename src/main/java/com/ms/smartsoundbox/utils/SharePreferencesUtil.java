/*
 * Gives static access to one private SharedPreferences file named smartbox_pref. getPreferences
 * opens the file on first use from the application context and caches it. Every put, get, remove
 * and clear goes through that cached instance, so the application context must be available before
 * the first call.
 */
package com.ms.smartsoundbox.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ms.smartsoundbox.SmartBoxApplication;

/**
 * Abstract with a private constructor, so it can be neither instantiated nor subclassed.
 */
public abstract class SharePreferencesUtil {

	private static final String LOG_TAG = SharePreferencesUtil.class.getSimpleName();

	private static final String PREFERENCES_NAME = "smartbox_pref";//默认名称
	private static SharedPreferences mPreferences;

	public static SharedPreferences getPreferences() {
		if (mPreferences == null) {
			mPreferences = SmartBoxApplication.getAppContext().getSharedPreferences(PREFERENCES_NAME,
					Context.MODE_PRIVATE);
		}
		return mPreferences;
	}

	private SharePreferencesUtil() {
	}

	/**
	 * Returns a fresh editor on each call; each put method applies its single change at once.
	 */
	private static SharedPreferences.Editor saveValueToSharedPreferences() {
		SharedPreferences mPreference = getPreferences();
		return mPreference.edit();
	}

	public static void putString(String key, String value) {
		saveValueToSharedPreferences().putString(key, value).apply();
	}

	public static void putInt(String key, int value) {
		// Unlike the other setters, this uses commit, which writes to disk synchronously on the
		// calling thread; the others use apply, which updates memory at once and writes in the
		// background.
		saveValueToSharedPreferences().putInt(key, value).commit();
	}

	public static void putFloat(String key, float value) {
		saveValueToSharedPreferences().putFloat(key, value).apply();
	}

	public static void putLong(String key, long value) {
		saveValueToSharedPreferences().putLong(key, value).apply();
	}

	public static void putBoolean(String key, boolean value) {
		saveValueToSharedPreferences().putBoolean(key, value).apply();
	}

	public static String getString(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}

	public static int getInt(String key, int defaultValue) {
		return getPreferences().getInt(key, defaultValue);
	}

	public static long getLong(String key, long defaultValue) {
		return getPreferences().getLong(key, defaultValue);
	}

	public static float getFloat(String key, float defaultValue) {
		return getPreferences().getFloat(key, defaultValue);
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		return getPreferences().getBoolean(key, defaultValue);
	}

	public static void remove(String key) {
		getPreferences().edit().remove(key).apply();
	}

	/**
	 * 清空
	 */
	public static void clear() {
		getPreferences().edit().clear().apply();
	}
}

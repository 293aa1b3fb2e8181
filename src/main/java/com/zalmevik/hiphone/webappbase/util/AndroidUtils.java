/*
 * Static helpers for network state through ConnectivityManager, a permission check, reading a
 * channel tag from the installed APK's entry names, string tests, URL encoding, half-width to
 * full-width conversion, and reading a MAC address from sysfs. The network checks return false or
 * -1 when the service or network info is missing, instead of throwing. isWifiConnected,
 * isConnected and isMobleConnected also accept a null context.
 */
package com.zalmevik.hiphone.webappbase.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class AndroidUtils {

	protected static final String TAG = "AndroidUtils";
	private static Toast toast;

	/**
	 * 检查设备是否有网络连接（只有设备处于激活状态，且可以多网络通信才返回 true）
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager
				.getActiveNetworkInfo();
		if (info != null) {
			// Reports isAvailable, which can be true before a connection is made.
			// isNetworkAvailable below requires isConnected instead.
			return info.isAvailable();
		}
		return false;
	}

	/**
	 * 得当前活动连接类型(RET_TYPE*)
	 * 
	 * @return 若无活动连接返回-1
	 */
	public static int getNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null) {
				// Returns a ConnectivityManager TYPE_* constant, for example TYPE_WIFI.
				return info.getType();
			}
		}
		return -1;
	}
	
	
	/**
	 * 网络是否可用(无论是WIFI，还是网宿)
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = manager == null ? null : manager
				.getActiveNetworkInfo();
		return (ni != null && ni.isConnected()) ? true : false;
	}

	/**
	 * 判断wifi是否连接 Confirm if Wifi is connected
	 */
	public static boolean isWifiConnected(Context context) {
		if (context != null) {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager == null ? null : connManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (info != null) {
				return info.isConnected();
			}
		}
		return false;
	}

	/**
	 * 判断是否使用网线上网 Confirm the Internet by Ether
	 */
	public static boolean isConnected(Context context) {
		if (context != null) {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager == null ? null : connManager
					.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
			if (info != null) {
				return info.isAvailable();
			}
		}
		return false;
	}

	/**
	 * 判断是否使用mobile连接 Confirm if using mobile connect
	 */
	public static boolean isMobleConnected(Context context) {
		if (context != null) {
			ConnectivityManager connManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager == null ? null : connManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (info != null) {
				return info.isConnected();
			}

		}
		return false;
	}
	
	/**
	 * True only when both WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE are granted.
	 */
	public static boolean havePermission(Context context) {
		final String[] needPermission = {
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE };
		for (String permition : needPermission) {
			// Empty permission names are skipped, not treated as missing.
			if (!TextUtils.isEmpty(permition)
					&& ContextCompat.checkSelfPermission(context, permition) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 从APK中读取渠道信息
	 */
	public static String getChannelFromApk(Context context) {
		// Stays "" when no matching entry is found or the APK cannot be read, which leads to the
		// "00" fallback below.
		String channel = "";
		// 从apk包中获取
		ApplicationInfo appinfo = context.getApplicationInfo();
		String sourceDir = appinfo.sourceDir;
		ZipFile zipfile = null;
		try {
			zipfile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipfile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = ((ZipEntry) entries.nextElement());
				String entryName = entry.getName();
				// Takes the first entry whose name starts with the prefix, in zip order.
				if (entryName.startsWith("META-INF/hicloudchannel")) {
					channel = entryName;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipfile != null) {
				try {
					zipfile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Keeps everything after the first underscore. For example, "META-INF/hicloudchannel_ab_c"
		// splits into three parts and yields "ab_c". An empty name splits into [""], whose length
		// 1 selects "00".
		String[] ss = channel.split("_");
		if (ss != null && ss.length >= 2) {
			channel = channel.substring(ss[0].length() + 1);
		} else {
			channel = "00";
		}
		return channel;
	}

	/**
	 * 字符串判断是否为Null或者长度为0
	 */
	public static boolean strIsNull(String str) {
		// A string of only whitespace also counts as null.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 使用utf-8编码
	 */
	public static String encode(String value) {
		String encoded = null;
		try {
			// Uses form encoding, so a space becomes "+" rather than "%20".
			encoded = URLEncoder.encode(value, "utf-8");
		} catch (UnsupportedEncodingException ignore) {
			ignore.printStackTrace();
			return null;
		}
		return encoded;
	}
	
	/**
	 * 半角转全角
	 * 
	 * @param input
	 *            String.
	 * @return 全角字符串.
	 */
	public static String toSBC(String input) {
		// A space becomes U+3000. Printable ASCII from 0x21 to 0x7E is shifted by 65248 (0xFEE0);
		// for example, 'A' (0x41) becomes U+FF21. All other characters, including DEL (0177), stay
		// the same.
		char c[] = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == ' ') {
				c[i] = '\u3000';
			} else if (c[i] < '\177' && c[i] > ' ') {
				c[i] = (char) (c[i] + 65248);
			}
		}
		return new String(c);
	}

	/**
	 * 判断当前网络类型是否为WIFI网络
	 */
	public static boolean isUseWifi(Context ctx) {
		// Checks the type of the active network, unlike isWifiConnected, which asks about the
		// Wi-Fi network whether or not it is active.
		ConnectivityManager manager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager
				.getActiveNetworkInfo();

		if (info != null) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Tries wlan0 first and falls back to eth0 only when nothing was read. The result is "" when
	 * both reads return nothing, null when an exception occurs before a value is read, and
	 * otherwise the text with colons and surrounding whitespace removed; for example,
	 * "aa:bb:cc:dd:ee:ff\n" becomes "aabbccddeeff".
	 */
	public static String getLocalMacAddress() {
		String macSerial = null;
		try {
			File check = new File("sys/class/net/wlan0/address");
			if (check.exists()) {
				FileInputStream input = new FileInputStream(
						"sys/class/net/wlan0/address");
				byte[] buffer = new byte[8192];
				// A single read of up to 8192 bytes.
				int byteCount = input.read(buffer);
				if (byteCount > 0) {
					macSerial = new String(buffer, 0, byteCount, "utf-8");
				}
				input.close();
			}
			if ((macSerial == null || macSerial.length() == 0)) {
				FileInputStream input = new FileInputStream(
						"sys/class/net/eth0/address");
				byte[] buffer = new byte[8192];
				int byteCount = input.read(buffer);
				if (byteCount > 0) {
					macSerial = new String(buffer, 0, byteCount, "utf-8");
				}
				input.close();
			}

			if (macSerial == null || macSerial.length() == 0) {
				return "";
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(macSerial)) {
			macSerial = macSerial.replaceAll(":", "").trim();
		}
		return macSerial;
	}
	
	/**
	 * 判断字符串是否不为空
	 */
	public static boolean isNotEmpty(String str) {
		return str != null && !"".equals(str.trim());
	}
	
	
	/**
	 * 系统错误码
	 */
	public final static String[] RETRYERRORS = new String[] { "100026", "100027",
			"100028", "100030" };
	
}

/*
 * Records reports for one app key and device id pair as JSON lines in the app's files directory.
 * getExceptionReport keeps one instance per pair, and reportInfo stamps the caller's map with the
 * pair and a millisecond time before appending it.
 */
package com.zalmevik.hitv.hicloud.util;

import android.content.Context;

import org.json.JSONObject;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Event reporter of one app (app key) on one device: each report is one JSON line, stamped with
 * both and the time, appended to files/exception_report.log until a collector picks it up.
 */
public class ExceptionReport {
	public static final String FILE_NAME = "exception_report.log";
	private static final Map<String, ExceptionReport> sReports = new HashMap<String, ExceptionReport>();

	private final File mFile;
	private final String mAppKey;
	private final String mDeviceId;

	private ExceptionReport(Context context, String appKey, String deviceId) {
		mFile = new File(context.getFilesDir(), FILE_NAME);
		mAppKey = appKey;
		mDeviceId = deviceId;
	}

	public static synchronized ExceptionReport getExceptionReport(Context context, String appKey, String deviceId) {
		// The pair is joined with "/", e.g. "k" and "d" give "k/d"; a null part joins as "null".
		String key = appKey + "/" + deviceId;
		ExceptionReport report = sReports.get(key);
		if (report == null) {
			report = new ExceptionReport(context.getApplicationContext(), appKey, deviceId);
			sReports.put(key, report);
		}
		return report;
	}

	public boolean reportInfo(Map<String, String> info) {
		JSONObject line = new JSONObject(info);
		FileWriter writer = null;
		try {
			// These keys overwrite entries of the same name in the caller's map.
			line.put("appKey", mAppKey).put("deviceId", mDeviceId).put("reportTime", System.currentTimeMillis());
			// One class-wide lock, because every instance appends to the same file; it keeps lines
			// from interleaving.
			synchronized (ExceptionReport.class) {
				writer = new FileWriter(mFile, true);
				writer.write(line.toString() + "\n");
				writer.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException ignore) {
			}
		}
	}
}

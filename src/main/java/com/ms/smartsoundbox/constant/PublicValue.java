/*
 * Keeps a process-wide device ID, app version code, version name and package name. The device ID
 * comes from SharePreferencesUtil, and the other three come from PackageManager info for the fixed
 * package com.ms.smartsoundbox. init loads the first three, and each getter reloads its value
 * while it is still empty or zero, so a failed or skipped load is retried on the next call.
 */
package com.ms.smartsoundbox.constant;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.ms.smartsoundbox.utils.Logger;
import com.ms.smartsoundbox.utils.SharePreferencesUtil;

/**
 * 全局实体类
 **/
public class PublicValue {
	private String TAG = PublicValue.class.getSimpleName();

	private static PublicValue mInstance;
	private static String Mobile_Device_Id; // 全局设备id
    private static int sVersionCode = 0;
    private static String sVersionName;
	private String sPackageName;


	public static PublicValue getInstance() {
		if (mInstance == null) {
			mInstance =  new PublicValue();
		}
		return mInstance;
	}


	/**
	 * 初始化数据
	 */
	public void init(Context context) {
		Mobile_Device_Id = SharePreferencesUtil.getString(PreferencesKey.KEY_DEVICE_ID, "");
        setVersionCode(context);
        setVersionName(context);
	}

	public String getMobile_Device_Id() {
		// An ID that was never saved stays empty, so each call rereads preferences and returns ""
		// until one is stored.
		if (TextUtils.isEmpty(Mobile_Device_Id)) {
			Mobile_Device_Id = SharePreferencesUtil.getString(PreferencesKey.KEY_DEVICE_ID, "");
		}
		return Mobile_Device_Id;
	}

    public void setVersionCode(Context context) {
        if (context != null) {
            try {
                // With a null context nothing happens; on NameNotFoundException the previous value
                // stays and the error is only logged.
                sVersionCode = context.getPackageManager().
                        getPackageInfo("com.ms.smartsoundbox", 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e(TAG, "ERROR: -----getAppVersionName----failed----");
            }
        }
    }

    public long getVersionCode(Context context) {
        // 0 doubles as "not loaded", so a context is needed on every call until a nonzero code is
        // read.
        if (sVersionCode == 0) {
            setVersionCode(context);
        }
        return sVersionCode;
    }

    public void setVersionName(Context context) {
        if (context != null) {
            try {
                sVersionName = context.getPackageManager().
                        getPackageInfo("com.ms.smartsoundbox", 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.e(TAG, "ERROR: -----getAppVersionName----failed----");
            }
        }
    }

	public String getPackageName(Context context) {
		if (sPackageName == null || sPackageName.isEmpty()) {
			setPackageName(context);
		}
		return sPackageName;
	}

	public String setPackageName(Context context) {
		if (context != null) {
			try {
				// Assigned only on success, so a failed lookup leaves it null and getPackageName
				// retries on the next call.
				sPackageName = context.getPackageManager().getPackageInfo("com.ms.smartsoundbox",0).packageName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return sPackageName;
	}

    public String getVersionName(Context context) {
		Log.e("Version","getVersionName: "+sVersionName);
        if (sVersionName == null || sVersionName.equals("0.0.0.0") || sVersionName.isEmpty() || sVersionName.trim().isEmpty()) {
            setVersionName(context);
        }
		Log.e("Version","getVersionName: "+sVersionName);
        return sVersionName;
    }

}

/*
 * Static helpers the library gives its host app, mostly thin wrappers over Android APIs. They
 * cover package and manifest lookups, intents that open the library's screens or other apps,
 * sharing, permission requests, tab-bar broadcasts and text formatting. Several methods read
 * BaseAppManage.application, so the host must have set it first. Screens open through start, which
 * adds FLAG_ACTIVITY_NEW_TASK whenever the context is not an Activity. The app key and secret come
 * from setAppKeyAndSecret and fall back to the Const.AAA values while unset or empty.
 */
package com.zalmevik.hiphone.webappbase.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;

import com.tencent.smtt.sdk.QbSdk;
import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.R;
import com.zalmevik.hiphone.webappbase.activity.AccountActivity;
import com.zalmevik.hiphone.webappbase.activity.CaptureActivity;
import com.zalmevik.hiphone.webappbase.activity.ScanResultActivity;
import com.zalmevik.hiphone.webappbase.activity.SearchActivity;
import com.zalmevik.hiphone.webappbase.activity.SmartJuActivity;
import com.zalmevik.hiphone.webappbase.bean.AppTypeEnum;
import com.zalmevik.hiphone.webappbase.content.ContentVideoFragment;
import com.zalmevik.hiphone.webappbase.downloadui.DownloadActivity;

import java.util.Locale;
import java.util.UUID;

/** The library's helpers for its host: app identity, page opening, sharing, device ids. */
public class UtilTools {
    /** Broadcasts asking the host to hide or show its tab bar. */
    public static final String ACTION_HIDE_TAB_HOST = "com.zalmevik.hiphone.webappbase.HIDE_TAB_HOST";
    public static final String ACTION_SHOW_TAB_HOST = "com.zalmevik.hiphone.webappbase.SHOW_TAB_HOST";
    /**
     * Set by setAppKeyAndSecret; while null or empty, the getters return the Const.AAA defaults.
     */
    private static String sAppKey;
    private static String sAppSecret;

    /** The phone shells that host the library as their share part. */
    public static boolean isShareApp(Context context) {
        // A null context counts as not a share app.
        if (context == null) {
            return false;
        }
        String pkg = context.getPackageName();
        // Only these two fixed package names qualify, compared with the running app's own package.
        return "com.zalmevik.ms.fly2tv".equals(pkg) || "com.ms.smartsoundbox".equals(pkg);
    }

    public static boolean isNetworkConnected(Context context) {
        return AndroidUtils.isNetworkConnected(context);
    }

    public static boolean isUseWifi(Context context) {
        return AndroidUtils.isUseWifi(context);
    }

    /**
     * getPackageInfo throws when the package is not found, which becomes false; on newer Android,
     * package visibility rules can also make an installed package look absent.
     */
    public static boolean checkAppStatus(String packageName) {
        try {
            BaseAppManage.application.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static void initTBS(Context context) {
        try {
            // Throwable is caught, so a failing or missing QbSdk, linkage errors included, only
            // prints a stack trace instead of crashing start-up.
            QbSdk.initX5Environment(context.getApplicationContext(), null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String getDeviceId() {
        // Gives "" both before the application is set and when ANDROID_ID is null.
        if (BaseAppManage.application == null) {
            return "";
        }
        String id = Settings.Secure.getString(BaseAppManage.application.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getUUID(Context context) {
        String uuid = SettingUtils.getUUID(context);
        // The first call makes a random UUID and stores it through SettingUtils, so later calls
        // return the same value as long as that setting is kept.
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            SettingUtils.setUUID(context, uuid);
        }
        return uuid;
    }

    public static String getMacAddress(Context context) {
        return AndroidUtils.getLocalMacAddress();
    }

    public static void setAppKeyAndSecret(String appKey, String appSecret) {
        sAppKey = appKey;
        sAppSecret = appSecret;
    }

    public static String getAAAppkey(Context context) {
        // HttpUtil.getSignUrl signs with the secret getter below, so the same fallback applies to
        // signed urls.
        return TextUtils.isEmpty(sAppKey) ? Const.AAA.EDU_APPKEY : sAppKey;
    }

    public static String getAAAppsecret(Context context) {
        return TextUtils.isEmpty(sAppSecret) ? Const.AAA.EDU_APPSECRET : sAppSecret;
    }

    public static String getWeChatAppId(Context context) {
        return metaData(context, "WECHAT_APP_ID");
    }

    public static String getPaymentMD5(Context context) {
        return metaData(context, "PAYMENT_MD5");
    }

    private static String metaData(Context context, String key) {
        try {
            // Reads a manifest meta-data entry as text, e.g. a number stored there becomes its
            // decimal string; a missing bundle, missing entry or failed lookup gives "".
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }

    /** Opens the page of the given kind: sign-in pages, search, SmartJu, else the H5 page screen. */
    public static void openWebViewWithType(Context context, AppTypeEnum type, String url) {
        Intent intent = new Intent();
        if (type == AppTypeEnum.ACCOUNT_LOGINED || type == AppTypeEnum.ACCOUNT_ANONYMOUS) {
            intent.setClass(context, AccountActivity.class);
            // Sign-in types pass their ordinal as account_type, so the order of the AppTypeEnum
            // constants is part of what AccountActivity receives.
            intent.putExtra("account_type", type.ordinal());
        } else if (type == AppTypeEnum.SEARCH) {
            intent.setClass(context, SearchActivity.class);
        } else if (type == AppTypeEnum.SMARTJU) {
            intent.setClass(context, SmartJuActivity.class);
        } else {
            // Every other type, null included, goes to the H5 screen, which gets the url under its
            // own key instead of load_url.
            openH5Url(context, url);
            return;
        }
        intent.putExtra("load_url", url);
        start(context, intent);
    }

    public static void openH5Url(Context context, String url) {
        Intent intent = new Intent(context, ScanResultActivity.class);
        intent.putExtra(ScanResultActivity.KEY_SCAN_URL, url);
        // True only when the opening context is the scanner screen itself.
        intent.putExtra("KEY_IS_SCAN", context instanceof CaptureActivity);
        start(context, intent);
    }

    /** Opens the QR scanner, asking for the camera first (request 103). */
    public static void scanQRCode(Activity activity) {
        // With the camera granted the scanner opens at once; otherwise only the request is made,
        // and this method does not open the scanner after a grant.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            activity.startActivity(new Intent(activity, CaptureActivity.class));
        } else {
            requestPermission(activity, ContentVideoFragment.REQUEST_CODE_CAMERA);
        }
    }

    /** Asks for the permission a request code stands for: 103 camera, 104 phone call, 105 audio, else storage and phone. */
    public static void requestPermission(Activity activity, int requestCode) {
        String[] permissions;
        // Cases use ContentVideoFragment's constants; any other code asks for storage and phone
        // state together.
        switch (requestCode) {
            case ContentVideoFragment.REQUEST_CODE_CAMERA:
                permissions = new String[]{Manifest.permission.CAMERA};
                break;
            case ContentVideoFragment.REQUEST_CODE_CALLPHONE:
                permissions = new String[]{Manifest.permission.CALL_PHONE};
                break;
            case ContentVideoFragment.REQUEST_CODE_AUDIO:
                permissions = new String[]{Manifest.permission.RECORD_AUDIO};
                break;
            default:
                permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        }
        // The answer arrives in the activity's onRequestPermissionsResult with the same request
        // code.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void goToMyDownload(Context context) {
        start(context, new Intent(context, DownloadActivity.class));
    }

    public static void exit(Context context) {
        AppExitManager.getInstance().appExit(context);
        BaseAppManage.getInstance().exit();
    }

    public static void setStatusBarColor(Activity activity, int color) {
        // setStatusBarColor exists from API 21; on older devices the status bar is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    public static String getVersionName(Context context) {
        try {
            // A failed package lookup gives "" here and 0 in getVersionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The page url with the token, device id and app version appended. */
    public static String getBuildUrl(Context context, String url, String token) {
        // A null or empty url is returned unchanged, without parameters.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        // appendQueryParameter encodes each value and adds it after any existing query, e.g.
        // page?a=1 with token t becomes page?a=1&token=t&deviceId=...&version=...; an existing
        // token parameter is not replaced.
        return Uri.parse(url).buildUpon()
                .appendQueryParameter("token", token == null ? "" : token)
                .appendQueryParameter("deviceId", getDeviceId())
                .appendQueryParameter("version", context == null ? "" : getVersionName(context))
                .build().toString();
    }

    /** Opens a partner app's play url in that app; without the app installed nothing opens. */
    public static void startPartnerAppToPlay(Context context, String url, String appName, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Without a package name the VIEW intent goes to whatever handles the url; with one, a
        // missing app only shows a toast with appName.
        if (!TextUtils.isEmpty(packageName)) {
            if (!checkAppStatus(packageName)) {
                ToastUtil.showToast(context, appName);
                return;
            }
            intent.setPackage(packageName);
        }
        start(context, intent);
    }

    public static void openShareUI(Context context, String title, String description, String thumbUrl, String url) {
        // -1 is neither 0 nor 1, so the system chooser always opens.
        shareByType(context, title, description, thumbUrl, url, -1);
    }

    /** Shares title, description and url as text; type 0 goes to WeChat, 1 to QQ, any other to the chooser. */
    public static void shareByType(Context context, String title, String description, String thumbUrl, String url, int type) {
        // The shared text puts title, description and url on three lines, e.g. T, D and u give T,
        // newline, D, newline, u.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, title + "\n" + description + "\n" + url);
        // Types 0 and 1 each pick a fixed package; if that package is not installed, or for any
        // other type, the chooser opens instead with the title as its heading.
        String pkg = type == 0 ? "com.tencent.mm" : type == 1 ? "com.tencent.mobileqq" : null;
        if (pkg != null && checkAppStatus(pkg)) {
            intent.setPackage(pkg);
            start(context, intent);
        } else {
            start(context, Intent.createChooser(intent, title));
        }
    }

    public static void hideTabHost() {
        // setPackage keeps the broadcast inside the host app, so only its own receivers get the
        // hide or show action.
        BaseAppManage.application.sendBroadcast(new Intent(ACTION_HIDE_TAB_HOST).setPackage(BaseAppManage.application.getPackageName()));
    }

    public static void showTabHost() {
        BaseAppManage.application.sendBroadcast(new Intent(ACTION_SHOW_TAB_HOST).setPackage(BaseAppManage.application.getPackageName()));
    }

    public static int getNetWorkType(Context context) {
        return AndroidUtils.getNetworkType(context);
    }

    public static int getSkipHeaderType(Context context) {
        // 1 when automatic header skipping is on in SettingUtils, else 0.
        return SettingUtils.isAutoSkipHeader(context) ? 1 : 0;
    }

    /** A byte count as text, e.g. 1536 gives "1.50KB". */
    public static String byte2String(long size) {
        // Steps are powers of 1024 with long constants, e.g. 3145728 reaches the MB threshold but
        // not GB and gives 3.00MB; anything below 1024, negatives included, prints as plain bytes
        // such as 500B.
        if (size >= 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.2fGB", size / (1024f * 1024 * 1024));
        } else if (size >= 1024L * 1024) {
            return String.format(Locale.US, "%.2fMB", size / (1024f * 1024));
        } else if (size >= 1024L) {
            return String.format(Locale.US, "%.2fKB", size / 1024f);
        }
        return size + "B";
    }

    /** Name of a play way's quality: 1 smooth, 2 standard, 3 high, 4 and more super definition. */
    public static int getVideoQualityName(int quality) {
        // Zero and negative values fall back to the smooth name as well.
        switch (quality) {
            case 1:
                return R.string.video_quality_smooth;
            case 2:
                return R.string.video_quality_sd;
            case 3:
                return R.string.video_quality_hd;
            default:
                return quality > 3 ? R.string.video_quality_fhd : R.string.video_quality_smooth;
        }
    }

    /** A screen taller than 2:1 (notch-type screens). */
    public static boolean isSpecialTypeScreen() {
        DisplayMetrics dm = BaseAppManage.application.getResources().getDisplayMetrics();
        // Compares the longer side with twice the shorter, so orientation does not matter;
        // 1080x2160 is exactly 2:1 and counts, while 1080x2159 does not.
        return Math.max(dm.widthPixels, dm.heightPixels) >= 2 * Math.min(dm.widthPixels, dm.heightPixels);
    }

    private static void start(Context context, Intent intent) {
        // Starting an activity from a non-Activity context, such as the Application, needs
        // FLAG_ACTIVITY_NEW_TASK, or Android throws an AndroidRuntimeException.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}

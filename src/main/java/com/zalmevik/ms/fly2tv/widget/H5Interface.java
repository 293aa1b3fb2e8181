/*
 * Static calls that web pages reach into the native app through: they read the signed-in
 * customer's name, the current TV's DLNA id and whether one is connected, list discovered devices
 * as JSON, push a video URL to a renderer and forward log reports. The current device comes from
 * Fly2tvApplication and the device list from HisenseDeviceManager, so answers follow whatever
 * those hold at call time. The class keeps no state of its own beyond its tag.
 */
package com.zalmevik.ms.fly2tv.widget;

import android.content.Context;

import com.ms.smartsoundbox.utils.LogReportManager;
import com.zalmevik.ms.deviceinfo.HisenseDevice;
import com.zalmevik.ms.fly2tv.Fly2tvApplication;
import com.zalmevik.ms.fly2tv.account.SignonManager;
import com.zalmevik.ms.interfaces.HisenseDeviceManager;
import com.zalmevik.multiscreen.dlna.DlnaInterface;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/*
 * H5页面中需要调用的接口
 */
public class H5Interface {
    private static String TAG = "H5Interface";
    /**
     * Gives an empty string rather than null when no customer info is held, so the page always
     * receives a string.
     */
    public static String getCustomName() {
        if(SignonManager.getInstance().getCustomInfo()!=null)
            return SignonManager.getInstance().getCustomInfo().getName();
        else return "";
    }

    /**
     * Called on the worker thread that pushNetVideo starts, not on the UI thread.
     */
    public interface pushCallback {
        void pushResult(int result);
    }

    public enum DialogType {
        NOTIFY, AUDIO, CAMERA
    }

    /** Pushes a video URL to the TV's DLNA renderer off the UI thread; the result is DLNA's code (0 ok). */
    public static void pushNetVideo(final String dlnaId, final String url, int videoType, String tvId,
                                    final pushCallback callback) {
        // Each call starts its own thread, so a callback that updates views must post back to the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int ret = DlnaInterface.pushNetVideo(dlnaId, url);
                // A null callback makes the push fire-and-forget; the DLNA code is then dropped.
                if (callback != null) {
                    callback.pushResult(ret);
                }
            }
        }).start();
    }

    /** The DLNA renderers found, as a JSON array of {dlnaDeviceId, name, ip}. */
    public static String getCurrentDlnaDevice() {
        JSONArray array = new JSONArray();
        try {
            // The catch sits outside the loop, so a JSONException stops the walk and the devices
            // added so far are still returned; an empty list gives "[]".
            for (HisenseDevice device : HisenseDeviceManager.getInstance().getDeviceList()) {
                array.put(new JSONObject().put("dlnaDeviceId", device.getDlnaId())
                        .put("name", device.getName()).put("ip", device.getIp()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array.toString();
    }

    /**
     * Empty string when no device is current.
     */
    public static String getCurrentTVId() {
        HisenseDevice device = Fly2tvApplication.getCurrentDevice();
        return device == null ? "" : device.getDlnaId();
    }

    public static boolean getDeviceConnectState() {
        return Fly2tvApplication.getCurrentDevice() != null;
    }

    public static void writeLogReport(HashMap<String, String> map) {
        LogReportManager.getInstance().writeLogReport(map);
    }

    // Live TV, video chat, the remote pop-up and the TV scan screen belong to the TV companion
    // app (isShareApp); this app has none of them, so these calls do nothing here.
    public static void startLivePlay(Context context, String json) {
    }

    public static void showLiveWindow(String json) {
    }

    public static void hideLiveWindow(String json) {
    }

    public static void startVideoChat(Context context, String from) {
    }

    public static void startDeviceScanActivity(Context context) {
    }

    public static void LiveBackToMobile() {
    }

    public static void hidePopRemote() {
    }

    public static void showPopRemote() {
    }

    public static void showRequestNotifyPermissionDialog(Context context, DialogType type) {
    }

    public static void stopVoiceToMe() {
    }

    public static boolean IsLiveDetailPageFullScreen() {
        return false;
    }

    public static void livePagePortrait() {
    }
}

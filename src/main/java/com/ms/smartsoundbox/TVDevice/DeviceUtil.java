/*
 * Drives TV discovery and a per-device capability query through shared static state. When the DLNA
 * layer reports InitOk, startFindDeviceList clears the application's device list, registers
 * deviceCallBack and starts a search. The callback later stores the found list in both sDeviceList
 * and Fly2tvApplication, which getCurrentDeviceNameByIp reads. GetVoiceVersion(device) stores the
 * device in mDevice and queues a pool task that fetches the TV's capacity JSON through HttpUtil
 * and publishes its voiceversion to Fly2tvApplication. Each job signals completion with an empty
 * message to a screen handler, if that handler exists.
 */
package com.ms.smartsoundbox.TVDevice;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zalmevik.ms.deviceinfo.HisenseDevice;
import com.zalmevik.ms.fly2tv.Fly2tvApplication;
import com.zalmevik.ms.interfaces.HisenseDeviceManager;
import com.zalmevik.ms.interfaces.base.DeviceManager;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;
import com.ms.smartsoundbox.tvcompanion.TVDeviceSearchFragment;
import com.ms.smartsoundbox.utils.Config;
import com.ms.smartsoundbox.utils.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class DeviceUtil {

    private static final String TAG = "DeviceUtil";
    /**
     * Target of the next capacity query; the pool task reads it when it runs, not when it is
     * queued, so a second GetVoiceVersion call made before the task starts redirects the first one
     * too.
     */
    private static HisenseDevice mDevice;
    public static long time_search_by_user = -1;
    /**
     * Wall-clock millis when a search actually started; stays -1 until startFindDeviceList passes
     * its InitOk check.
     */
    public static long mSearchDeviceStart = -1;
    private static ArrayList<HisenseDevice> sDeviceList;
    /**
     * The one listener handed to HisenseDeviceManager on each search; only the find-finished event
     * has any effect.
     */
    private static DeviceManager.CallBack deviceCallBack = new DeviceManager.CallBack() {
        @Override
        public void onDeviceListFindFinished() {
            Logger.d(TAG, "devicelist find finished");
            // Publishes the fresh list, then tells the search screen (message DLNA_FIND_FINISHED)
            // only if its handler currently exists.
            sDeviceList = HisenseDeviceManager.getInstance().getDeviceList();
            Fly2tvApplication.setDeviceList(sDeviceList);
            if ( TVDeviceSearchFragment.mHandler != null) {
                TVDeviceSearchFragment.mHandler.sendEmptyMessage(Config.DLNA_FIND_FINISHED);
            }

        }

        @Override
        public void onDeviceConnected() {

        }

        @Override
        public void onDeviceConnectFailed() {

        }

        @Override
        public void onDeviceDisConnect() {

        }
    };

    /**
     * Pass the device here rather than calling GetVoiceVersion.start() directly, since start()
     * queries whatever mDevice already holds.
     */
    public static void GetVoiceVersion(HisenseDevice device) {
        mDevice = device;
        GetVoiceVersion.start();
    }

    public static void startFindDeviceList() {
        Logger.d("DLNA", "******startFindDeviceList CallbackDlna.DlanState is:" + CallbackDlna.DlanState);
        // In any DLNA state other than InitOk the call does nothing, and the previous list, start
        // time and callback stay as they were.
        if (CallbackDlna.DlanState == CallbackDlna.InitOk) {
            Fly2tvApplication.setDeviceList(null);
            mSearchDeviceStart = System.currentTimeMillis();
            HisenseDeviceManager.getInstance().setDeviceCallBack(deviceCallBack);
            HisenseDeviceManager.getInstance().startFindDevice("");
        }
    }

    /**
     * readLine drops line terminators, so a body of "a\nb" comes back as "ab"; an IOException
     * mid-read is printed and the text read so far is returned, and the stream is closed either
     * way.
     */
    public static String convertStreamToString(InputStream is) {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
    /**
     * Treats the first decimal digit as a position and the remaining digits as text, inserting a
     * dot after index-1 of them: 21234 gives "1234" and index 2, so "1.234". A negative value
     * makes the first character '-', so Integer.valueOf throws NumberFormatException, and an index
     * above the remaining length plus one throws StringIndexOutOfBoundsException.
     */
    public static String intToString(Integer ip) {
        Logger.i(TAG, "intToString input value=" + ip);
        String ip_before = ip.toString().substring(1);
        int index = Integer.valueOf(ip.toString().substring(0, 1));
        Logger.i(TAG, "ip_before=" + ip_before + "index=" + index);

        StringBuilder after = new StringBuilder(ip_before);

        after.insert(index - 1, ".");
        Logger.i(TAG, "intToString output result=" + after.toString());
        return after.toString();
    }

    /**
     * Scans the last published list in order; the first device whose IP equals the argument wins,
     * and an empty string comes back when the list is null, empty or has no match.
     */
    public static String getCurrentDeviceNameByIp(String remoteCfguuid) {
        Logger.i(TAG, "getCurrentDeviceNameByIp input ip=" + remoteCfguuid);
        ArrayList<HisenseDevice> deviceList = Fly2tvApplication.getDeviceList();
        String deviceName = "";
        if (deviceList != null && deviceList.size() != 0) {
            for (int i = 0; i < deviceList.size(); i++) {
                if (deviceList.get(i).getIp().equals(remoteCfguuid)) {
                    deviceName = deviceList.get(i).getName();
                    break;
                }
            }
        } else {
            deviceName = "";
        }
        Logger.i(TAG, "getCurrentDeviceNameByIp output result=" + deviceName);

        return deviceName;
    }

    public static class GetVoiceVersion {

        public static void start() {
            // The lock covers only handing the task to the pool; the request runs unsynchronised
            // on a pool thread, so overlapping calls can run at the same time.
            synchronized (GetVoiceVersion.class) {
                ThreadPoolFactory.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        Gson gson = new Gson();
                        if (mDevice == null) {
                            return;
                        }
                        // "0.0" is published while the request is pending and stays the result
                        // after an IOException or invalid JSON, whereas an empty body or a missing
                        // voiceversion field sets "".
                        Fly2tvApplication.setVoiceVersion("0.0");
                        String newurl = "http://" + mDevice.getIp() + ":7778/..hisharecapacity";

                        Logger.d(TAG, "newurl = " + newurl);
                        try {
                            // Blocks this pool thread; HttpUtil throws IOException both for
                            // transport errors and for any non-2xx status.
                            String response = HttpUtil.httpGet(newurl, null);
                            Logger.d(TAG, "response = " + response);
                            if ("".equals(response)) {
                                Fly2tvApplication.setVoiceVersion("");
                                Logger.d(TAG, " cant got result");
                                return;
                            } else {
                                try {
                                    CapacityBean vr = gson.fromJson(response, CapacityBean.class);
                                    if (vr != null && vr.getVoiceversion() != null) {
                                        Fly2tvApplication.setVoiceVersion(vr.getVoiceversion());
                                        Logger.d(TAG, "getVoiceversion success");
                                    } else {
                                        Fly2tvApplication.setVoiceVersion("");
                                        Logger.d(TAG, "toBean error");
                                    }
                                } catch (JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (IOException e) {
                            Logger.e(TAG, "checkVoiceSupport failed IOException");
                            e.printStackTrace();
                        } finally {
                            // Message GET_VOICEVERSION_FINISHED is sent on every outcome except the
                            // early return when no device is set.
                            if (DeviceAdapter.mHandler != null) {
                                DeviceAdapter.mHandler.sendEmptyMessage(Config.GET_VOICEVERSION_FINISHED);
                            }
                        }

                    }
                });
            }
        }
    }



}

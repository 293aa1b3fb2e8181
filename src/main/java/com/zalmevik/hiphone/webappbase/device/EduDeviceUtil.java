/*
 * Static helpers that drive device discovery and connection results for EduDeviceService.
 * startFindDeviceList installs deviceCallBack and starts discovery. The callback copies found
 * devices into BaseAppManage, resets the retry count on a connection, and counts failures until
 * the limit is reached. setDeviceInfo turns a result into actions: it cancels the pending timeout
 * message and handles a failed break reconnect. It also starts the background device-ID request
 * and posts DEVICECONNECTSUCCESS on success. connect_time_out is shared state between
 * connectDeviceTimeOut and the callbacks, so a result arriving after a timeout is consumed once
 * and ignored. Handler messages are sent only when EduDeviceService.mDeviceHandler is non-null.
 */
package com.zalmevik.hiphone.webappbase.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.ms.deviceinfo.HisenseDevice;
import com.zalmevik.ms.interfaces.HisenseDeviceManager;
import com.zalmevik.ms.interfaces.base.DeviceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * EduDeviceUtil.java 类说明 业务类
 */
public class EduDeviceUtil {

    private static final String TAG = "EduDeviceUtil";


    static private HisenseDevice mDevice;
    /**
     * Replaced from the device manager each time discovery finishes and passed on to
     * BaseAppManage.
     */
    static private ArrayList<HisenseDevice> sDeviceList;
    /**
     * Once connectDeviceTimeOut sets this, the next connected or failed callback returns early
     * and clears it.
     */
    private static boolean connect_time_out = false;
    // 连接失败后剩余的重连次数
    private static int mConnectNumber = 3;
    /**
     * onDeviceConnected resets the count to 3 through this setter after each successful
     * connection.
     */
    public static void setConnectnumber(int connectNumber) {
        EduDeviceUtil.mConnectNumber = connectNumber;
    }

    /**
     * 异常断开后重连失败策略
     */
    private static void reConnectFailed() {
        Log.v(TAG, "异常断开重连失败");
        // The break-reconnect flag is cleared first, so later results go through the normal path
        // of setDeviceInfo instead of back into this method.
        BaseAppManage.setBreakReconnect(false);
        if (null != EduDeviceService.mDeviceHandler) {
            EduDeviceService.mDeviceHandler
                    .sendEmptyMessage(Config.TOAST_DEVICESIDCONNECT);
            EduDeviceService.mDeviceHandler
                    .sendEmptyMessage(Config.DEVICEDISCONNECT);

        }

        // Discovery restarts even when the Handler is null and no messages could be posted.
        EduDeviceUtil.startFindDeviceList();
    }

    public static void connectDeviceTimeOut() {
        if (mDevice != null)
            Log.d(TAG,
                    "connectDeviceTimeOut name == " + mDevice.getName()
                            + "ip == " + mDevice.getIp());
        // Set before handling, so the next onDeviceConnected or onDeviceConnectFailed returns
        // early and clears it instead of reporting a second result.
        connect_time_out = true;
        if (BaseAppManage.getBreakReconnect()) {
            reConnectFailed();
        } else {
            // Outside a break reconnect, a timeout still runs the device-ID request, which does
            // nothing when no current device is set.
            GetDeviceID.start();
        }
    }


    /**
     * 连接设备状态发生变化时返回连接设备信息
     */
    public static void setDeviceInfo(HisenseDevice device, boolean connect_success) {
        // 连接不成功或者连接成功都要删除连接超时的消息。
        if (EduDeviceService.mDeviceHandler != null) {
            // Removing the pending timeout stops DEVICE_CONNECT_TIME_OUT from firing after a real
            // result has arrived.
            EduDeviceService.mDeviceHandler
                    .removeMessages(Config.DEVICE_CONNECT_TIME_OUT);
        }

        // 在异常断开重新连接时服务器连接不成功直接返回
        if (BaseAppManage.getBreakReconnect() && connect_success == false) {
            // reConnectFailed restarts discovery, so a failed break reconnect skips the device-ID
            // request and the success message.
            reConnectFailed();
            return;
        }
        Log.d(TAG, "device == " + device);

        // Runs for both success and ordinary failure; the request thread does nothing when
        // BaseAppManage has no current device.
        GetDeviceID.start();

        // Only a success posts DEVICECONNECTSUCCESS, which makes the service send the phone model
        // to the TV.
        if (connect_success && null != EduDeviceService.mDeviceHandler) {
            EduDeviceService.mDeviceHandler
                    .sendEmptyMessage(Config.DEVICECONNECTSUCCESS);
        }
    }

    /**
     * 处理获取tv的deviceid请求返回
     */
    public static String convertStreamToString(InputStream is) {

        // InputStreamReader without a charset uses the platform default. readLine strips line
        // endings, so the lines are joined with no separator: a body of "ab\ncd" becomes "abcd".
        // On an IOException, the text read so far is returned.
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
                // The input stream is closed in finally whether reading succeeds or fails; the
                // caller must not reuse it.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * 监听设备连接情况
     */
    private static DeviceManager.CallBack deviceCallBack
            = new DeviceManager.CallBack() {

        @Override
        public void onDeviceListFindFinished() {

            Log.d(TAG, "devicelist find finished");

            sDeviceList = HisenseDeviceManager.getInstance().getDeviceList();
            Log.d(TAG, "BEFORE sDeviceList size " + sDeviceList.size());

            // The list fetched above is handed to BaseAppManage on every finished search,
            // replacing the previous one there.
            BaseAppManage.setDeviceList(sDeviceList);

        }

        @Override
        public void onDeviceConnected() {
            Log.d(TAG, "device connect success");
            // A result that arrives after connectDeviceTimeOut is consumed once: the flag is
            // cleared and nothing else happens.
            if (connect_time_out == true) {
                Log.d(TAG, "connect_time_out == TRUE");
                connect_time_out = false;
                return;
            }

            // Resets the retry budget so the next connection attempt again allows three failures.
            EduDeviceUtil.setConnectnumber(3);
            // 连接成功，刷新页面。
            EduDeviceUtil.setDeviceInfo(mDevice, true);
        }


        @Override
        public void onDeviceDisConnect() {
            Log.d(TAG, "onDeviceDisConnect");
            if (null != EduDeviceService.mDeviceHandler) {
                EduDeviceService.mDeviceHandler
                        .sendEmptyMessage(Config.DEVICEDISCONNECT);
            }

        }

        @Override
        public void onDeviceConnectFailed() {
            Log.d(TAG, "device connect failed");

            // connect_time_out == TRUE时，证明超时操作已经完成，不需要再做处理
            if (connect_time_out == true) {
                Log.d(TAG, "connect_time_out == TRUE");
                connect_time_out = false;
                return;
            }

            // Counts down once per failure. Starting from 3, failures take it to 2, 1 and 0, and
            // only the third reports failure through setDeviceInfo. A fourth failure gives -1 and
            // reports nothing until setConnectnumber resets the count.
            mConnectNumber--;
            // 重连三次不成功后，做连接不成功处理
            if (mConnectNumber <= 0) {
                // The exact-zero check reports the failure once, even though later failures keep
                // the value at or below zero.
                if (mConnectNumber == 0) {

                    // 连接失败，刷新页面。
                    EduDeviceUtil.setDeviceInfo(mDevice, false);
                }
            }

        }

    };


    /**
     * 开始查找设备
     */
    public static void startFindDeviceList() {

        // The shared callback is installed before each search starts, so discovery and connection
        // events from the manager reach deviceCallBack.
        HisenseDeviceManager.getInstance().setDeviceCallBack(deviceCallBack);

        HisenseDeviceManager.getInstance().startFindDevice();
    }


    /**
     * 检查wifi连接
     */
    public static boolean isWifiConnect(Context context) {
        // A null context counts as no Wi-Fi.
        if (context == null) {
            return false;
        }
        NetworkInfo info = null;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                info = connectivityManager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    // wifi
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        Log.v(TAG, "NetworkInfo.getType() == TYPE_WIFI");
                        return true;
                        // Mobile
                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        Log.v(TAG, "NetworkInfo.getType() == TYPE_MOBILE");
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "iswificonnect exception=" + e);
            return false;
        }
        return false;
    }

    /**
     * get device ID
     */
    public static class GetDeviceID {
        /**
         * synchronized covers only creating and starting the thread; the HTTP work runs on the new
         * thread, so two quick calls can run requests at the same time.
         */
        public static synchronized void start() {
            new Thread(new Runnable() {
                public void run() {
                    // With no current device the thread ends at once, and the break-reconnect flag
                    // in the finally below is not cleared.
                    if (BaseAppManage.getCurrentDevice() != null) {
                        // find TV
                        HisenseDevice device = BaseAppManage.getCurrentDevice();
                        Log.v(TAG, "start get tv deviceid");
                        // The URL is built from the current device's IP with a fixed port and
                        // path.
                        String source_url = "http://" + device.getIp() + ":7778" + "/..deviceid";
                        Log.v(TAG, "source_url= " + source_url);

                        HttpURLConnection con = null;
                        StringBuilder result;
                        try {
                            URL url = new URL(source_url);
                            con = (HttpURLConnection) url.openConnection();
                            // Only the connect step gets the 10000 ms limit; no read timeout is
                            // set here.
                            con.setConnectTimeout(10000); // millisecond
                            con.setDoOutput(false);
                            con.setDoInput(true);
                            con.setRequestMethod("GET");
                            // The body is read only for HTTP 200; it is logged and kept nowhere
                            // else.
                            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                result = new StringBuilder(
                                        convertStreamToString(con.getInputStream()));
                                Log.v(TAG, "get deviceid is" + result);
                            }
                        } catch (Exception e) {
                            Log.e(TAG, e.toString());
                        } finally {
                            if (con != null) {
                                con.disconnect();
                            }
                            // Cleared in finally, so any request that reaches this block ends
                            // break-reconnect mode whether it succeeded or failed.
                            BaseAppManage.setBreakReconnect(false);
                        }
                    }
                }
            }).start();
        }
    }
}

/*
 * Android Service that sets up multi-screen device support and keeps it running. onCreate
 * registers the DLNA callback and initialises the device manager. It starts DLNA when it is not
 * marked as started and Wi-Fi is in use, then registers a connectivity receiver, creates the
 * static message Handler and installs the input callback. mDeviceHandler and mContext are static
 * so EduDeviceUtil can post Config messages to this service and check for null first.
 * onStartCommand starts discovery when no device is selected. onDestroy shuts DLNA down, clears
 * the started flag and unregisters the receiver.
 */
package com.zalmevik.hiphone.webappbase.device;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import androidx.annotation.Nullable;

import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.util.UtilTools;
import com.zalmevik.hitv.logging.HiLog;
import com.zalmevik.ms.interfaces.HisenseDeviceInterface;
import com.zalmevik.ms.interfaces.HisenseDeviceManager;
import com.zalmevik.multiscreen.dlna.DlnaInterface;

/**
 * 类名： EduDeviceService 功能：查找设备service
 */
public class EduDeviceService extends Service {
    private final static String TAG = "EduDeviceService";

    /**
     * One callback per service instance; onCreate hands it to DlnaInterface, which delivers status
     * changes to it.
     */
    private EduCallbackDlna mDlnaCallback = new EduCallbackDlna();

    /**
     * Null until initDeviceHandler runs in onCreate. If an earlier step in onCreate throws, it
     * stays null, and EduDeviceUtil's null checks then skip posting messages.
     */
    public static Handler mDeviceHandler;

    /**
     * Set to this service in onCreate; onStartCommand, the receiver registration and the DLNA_INIT
     * case all read it.
     */
    public static Context mContext;

    public static EduNetReceiver mNetReceiver;

    public EduDeviceService() {}

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        Log.d(TAG, "DeviceServcie on create!!!!");
        // The steps share one try, so the first failure skips every later step, including creating
        // the Handler and registering the receiver.
        try {
            DlnaInterface.setCallfunc(mDlnaCallback);
            HisenseDeviceManager.getInstance().init(this);
            if(!BaseAppManage.getDLNA_STARTED()
                    && UtilTools.isUseWifi(this)) {
                HisenseDeviceManager.getInstance().initDlnaService();
                BaseAppManage.setDLNA_STARTED(true);
            }
            regeisterNetReceiver();
            initDeviceHandler();
            HisenseDeviceInterface.getInstance().setInputCallBack(new EduInputCallback());
        } catch(Exception e){
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    private void initDeviceHandler() {
        // The no-argument Handler constructor binds to the calling thread's Looper; onCreate runs
        // on the main thread, so messages are handled there.
        mDeviceHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case Config.FIND_DEVICE_START:
                        Log.d(TAG, "FIND_DEVICE_START");
                        EduDeviceUtil.startFindDeviceList();
                        break;
                    // DLNA初始化后继续执行连接成功的处理
                    case Config.DLNA_INIT:
                        Log.d(TAG, "DLNA_INIT");
                        // DLNA is initialised here only when it is not already marked as started
                        // and Wi-Fi is in use. Because this case has no break, every DLNA_INIT
                        // message then runs the DEVICECONNECTSUCCESS handling below.
                        if(!BaseAppManage.getDLNA_STARTED()
                                && UtilTools.isUseWifi(EduDeviceService.mContext)) {
                            Log.e(TAG,  "BaseAppManage.getDLNA_STARTED()== false");
                            HisenseDeviceManager.getInstance().initDlnaService();
                            BaseAppManage.setDLNA_STARTED(true);
                        }
                        // 服务器连接成功
                    case Config.DEVICECONNECTSUCCESS:
                        Log.v(TAG, "receive Config.DEVICECONNECTSUCCESS: ");
                        // The phone model is sent only when BaseAppManage holds a current device;
                        // otherwise the message is logged and dropped.
                        if(BaseAppManage.getCurrentDevice() != null){
                            // 将手机DeviceName 传送给tv
                            HisenseDeviceInterface.getInstance().startSendConnect(android.os.Build.MODEL);
                        }
                        break;

                    case Config.DEVICE_CONNECT_TIME_OUT:
                        Log.e(TAG, "DEVICE_CONNECT_TIME_OUT");
                        // Defers to EduDeviceUtil, which marks the timeout so a late connected or
                        // failed callback is ignored.
                        EduDeviceUtil.connectDeviceTimeOut();
                        break;
                    default:
                        break;
                }
            }
        };
    }



    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service; clients cannot bind to it.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "EduDeviceService on start!!!!");
        // Discovery starts only when no device is selected and the active network is Wi-Fi. Both
        // checks must hold, so a selected device or a mobile-only connection skips the search.
        if (BaseAppManage.getCurrentDevice() == null) {
            if (EduDeviceUtil.isWifiConnect(mContext)) {
                Log.d(TAG, "EduDeviceService startFindDeviceList");
                EduDeviceUtil.startFindDeviceList();
            } else {
                HiLog.d(TAG, "not wifi");
            }
        }
        flags = START_STICKY;
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 网络变化广播接收
     */
    private void regeisterNetReceiver() {
        Log.i(TAG, "regeisterReceiver");
        mNetReceiver = new  EduNetReceiver();
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered on the service context, so it must be unregistered in
        // onDestroy through the same mContext.
        mContext.registerReceiver(mNetReceiver, intentfilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "ONDESTORY");
        // DLNA is shut down and the started flag cleared before the manager is uninitialised, so a
        // later onCreate will initialise DLNA again.
        HisenseDeviceManager.getInstance().unInitDlnaService();
        BaseAppManage.setDLNA_STARTED(false);
        HisenseDeviceManager.getInstance().unInit();
        if (mNetReceiver == null) {
            Log.i(TAG, "mReceiver is null");
        } else {
            Log.i(TAG, "unregisterReceiver");
            try {
                mContext.unregisterReceiver(mNetReceiver);
                // Cleared after a successful unregister, so a repeated onDestroy takes the null
                // branch instead of unregistering twice.
                mNetReceiver = null;
            } catch (IllegalArgumentException e) {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; it is logged and ignored.
                Log.d(TAG, "IllegalArgumentException" + e);
            }
        }
    }
}

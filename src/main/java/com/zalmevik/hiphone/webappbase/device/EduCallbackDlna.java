/*
 * Receives DLNA status callbacks through Callbackinterface, which EduDeviceService registers with
 * DlnaInterface.setCallfunc. msginfo stores the latest MsgType and turns it into one of the int
 * codes below. A good status sets the static flag_protocol_state and starts device discovery
 * through EduDeviceUtil. A bad status clears the flag and shuts the DLNA service down. If
 * BaseAppManage says DLNA is not started and Wi-Fi is connected, it then schedules a restart on
 * the main thread. The BaseAppManage DLNA-started flag is shared with EduDeviceService, which
 * checks and sets it the same way.
 */
package com.zalmevik.hiphone.webappbase.device;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.ms.interfaces.HisenseDeviceManager;
import com.zalmevik.multiscreen.dlna.Callbackinterface;

/**
 * 类名 EduCallbackDlna 功能：tv 上报大屏投屏信息
 */
@SuppressLint("HandlerLeak")
public class EduCallbackDlna implements Callbackinterface {
    private final String TAG = "EduCallbackDlna";


    /**
     * Int codes that get_Msgtype and integerMsgname return for the three handled MsgType values;
     * msginfo switches on these rather than on the enum.
     */
    public static final int MSG_INFO_STATUS_OK = 111;
    public static final int MSG_INFO_STATUS_BAD = 112;
    public static final int MSG_INFO_OTHER = 117;
    private MsgType mMsgType = MsgType.MSG_INFO_OTHER;

    private String duration;

    /**
     * Static and shared: true after the last callback reported MSG_INFO_STATUS_OK, false after
     * MSG_INFO_STATUS_BAD, and left unchanged by any other status.
     */
    public static boolean flag_protocol_state = false;

    public EduCallbackDlna() {
    }

    public int get_Msgtype(){
        return integerMsgname(mMsgType);
    }
    @Override
    public void renderinfo(String arg0, String arg1, String arg2, String arg3) {

        Log.i(TAG, "renderinfo_arg0：" + arg0);
        Log.i(TAG, "renderinfo_arg1：" + arg1);
        Log.i(TAG, "renderinfo_arg2：" + arg2);
        Log.i(TAG, "renderinfo_arg3：" + arg3);
    }

    /**
     * Maps each known MsgType to its int code and any other value to 1000. For example,
     * MSG_INFO_STATUS_BAD gives 112. msg must not be null, since equals is called on it.
     */
    public int integerMsgname(MsgType msg) {
        int msgtype = 1000;
        if (msg.equals(MsgType.MSG_INFO_STATUS_OK)) {
            msgtype = MSG_INFO_STATUS_OK;
        } else if (msg.equals(MsgType.MSG_INFO_STATUS_BAD)) {
            msgtype = MSG_INFO_STATUS_BAD;
        } else if (msg.equals(MsgType.MSG_INFO_OTHER)) {
            msgtype = MSG_INFO_OTHER;
        }
        return msgtype;
    }

    @Override
    public void msginfo(MsgType arg2) {
        // Stored before the switch so get_Msgtype reflects this callback even while the handling
        // below runs.
        mMsgType  = arg2;
        Log.i(TAG, "msginfo_arg2：" + arg2);
        Log.i(TAG, "IntegerMsgname：" + get_Msgtype());
        Log.i(TAG, "isWifiConnect:" + BaseAppManage.sIsWifiConnect);

        switch (integerMsgname(arg2)) {
            case MSG_INFO_STATUS_OK:
                Log.e("TIME", "MSG_INFO_STATUS_OK");
                flag_protocol_state = true;
                EduDeviceUtil.startFindDeviceList();
                break;

            case MSG_INFO_STATUS_BAD:
                flag_protocol_state = false;

                // wifi连接时才开始尝试初始化DLNA
                    HisenseDeviceManager.getInstance().unInitDlnaService();
                    Log.e("TIME", "DLNA INIT FALIED sIsWifiConnect" +
                            BaseAppManage.sIsWifiConnect);
                    // A restart is scheduled only when no init is already marked as started and
                    // Wi-Fi is up; otherwise DLNA stays down until another path starts it.
                    if (!BaseAppManage.getDLNA_STARTED() && BaseAppManage.sIsWifiConnect) {
                        // The Handler is bound to the main Looper, so the delayed init runs on the
                        // main thread about 4000 ms later, whatever thread delivered this
                        // callback.
                        new Handler(Looper.getMainLooper()).postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        HisenseDeviceManager.getInstance().initDlnaService();
                                        Log.i(TAG, "wifiConnected initDlnaService");
                                    }
                                }, 4000);
                        // The started flag is set at scheduling time, not when the Runnable runs.
                        // A second bad status inside the 4 s window therefore fails the check
                        // above and does not queue a second init.
                        BaseAppManage.setDLNA_STARTED(true);
                    }

                break;

            default:
                break;
        }

    }
}

/*
 * Holds process-wide state in static fields: the signed-on account, Wi-Fi and DLNA flags, the
 * discovered device list, a voice version string, and the current and in-handling devices. Sign-on
 * info is loaded lazily from BaseAppManage the first time either getter finds it empty. The
 * SignOnInfo overload of setSignonInfo converts that account type into SignonInfo before storing
 * it. The fields are plain statics with no locking.
 */
package com.zalmevik.ms.fly2tv;

import com.zalmevik.hiphone.webappbase.BaseAppManage;
import com.zalmevik.hiphone.webappbase.bean.SignOnInfo;
import com.zalmevik.hitv.hicloud.account.common.SignonInfo;
import com.zalmevik.ms.deviceinfo.HisenseDevice;
import com.hmct.cloud.sdk.bean.account.SignonReplyInfo;
import com.ms.smartsoundbox.tvcompanion.TvCompanionActivity;
import com.ms.smartsoundbox.utils.Logger;

import java.util.ArrayList;

/**
 * 全局变量保存
 */
public class Fly2tvApplication
{

    private final static String TAG = "Fly2tvApplication";
    private static SignonInfo mSignonInfo = null;
    private static boolean sIsWifiConnect = false;
    private static boolean DLNA_STARTED = false;
    private static ArrayList<HisenseDevice> mDeviceList = null;
    private static String voiceVersion = "0.0";
    private static HisenseDevice mCurDevice;
    private static HisenseDevice mCurHandingDevice;

    /**
     * Does not trigger the lazy load, so it returns null until something has set or fetched the
     * sign-on info.
     */
    public static String getToken()
    {
        if(mSignonInfo != null)
            return mSignonInfo.getToken();
        else
        {
            return null;
        }
    }

    /**
     * If BaseAppManage yields nothing, the field stays null and the next call asks again.
     */
    public static SignonInfo getSignonInfo()
    {
        if(mSignonInfo == null)
        {
            setSignonInfo(BaseAppManage.getInstance().getSignOnInfo());
        }
        return mSignonInfo;
    }

    public static void setSignonInfo(SignonInfo signonInfo)
    {
        mSignonInfo = signonInfo;
    }

    /**
     * Does exactly what getSignonInfo does, including the lazy load.
     */
    public static SignonInfo getmSignonInfo()
    {
        if(mSignonInfo == null)
        {
            setSignonInfo(BaseAppManage.getInstance().getSignOnInfo());
        }
        return mSignonInfo;
    }
    
    /**
     * A null argument leaves the stored info untouched. Customer and subscriber ids are parsed as
     * ints, so non-numeric text throws NumberFormatException before anything is stored.
     */
    public static void setSignonInfo(SignOnInfo signOnInfo)
    {
        if(signOnInfo == null)
            return;
        SignonReplyInfo replyInfo = new SignonReplyInfo();
        replyInfo.setCustomerId(Integer.parseInt(signOnInfo.getCustomerId()));
        replyInfo.setLoginName(signOnInfo.getLoginName());
        replyInfo.setSubscriberId(Integer.parseInt(signOnInfo.getSubscriberId()));
        replyInfo.setToken(signOnInfo.getToken());
        replyInfo.setTokenCreateTime(signOnInfo.getTokenCreateTime());
        replyInfo.setRefreshToken(signOnInfo.getRefreshToken());
        replyInfo.setRefreshTokenExpiredTime(signOnInfo.getRefreshTokenExpiredTime());
        replyInfo.setTokenExpireTime(signOnInfo.getTokenExpiredTime());
        SignonInfo signonInfo = SignonInfo.fromSignonReplyInfo(replyInfo, signOnInfo.getLoginName());
        setSignonInfo(signonInfo);
    }

    public static void setWifiConnect(boolean isWifiConnect)
    {
        sIsWifiConnect = isWifiConnect;
    }

    public static boolean isWifiConnect()
    {
        return sIsWifiConnect;
    }

    /**
     * The Boolean is unboxed on assignment, so passing null throws NullPointerException.
     */
    public static void setDLNA_STARTED(Boolean isStarted)
    {
        DLNA_STARTED = isStarted;
    }

    public static Boolean getDLNA_STARTED()
    {
        return DLNA_STARTED;
    }

    /**
     * Both branches simply assign. The list is kept by reference, so the caller's later changes
     * show through getDeviceList.
     */
    public static void setDeviceList(ArrayList<HisenseDevice> deviceList)
    {
        if(deviceList == null)
        {
            mDeviceList = null;
        }
        else
        {
            mDeviceList = deviceList;
        }
    }

    public static ArrayList<HisenseDevice> getDeviceList()
    {
        return mDeviceList;
    }

    public static String getVoiceVersion()
    {
        return voiceVersion;
    }

    public static void setVoiceVersion(String voiceVersion)
    {
        Fly2tvApplication.voiceVersion = voiceVersion;
    }

    /**
     * A null device clears the field but leaves the IP and name last pushed to TvCompanionActivity
     * as they were.
     */
    public static void setCurrentDevice(HisenseDevice currentdevice)
    {
        Logger.i(TAG, "setCurrentdevice()" + currentdevice);
        mCurDevice = currentdevice;
        if(mCurDevice == null)
        {
            return;
        }
        TvCompanionActivity.setCurrentDeviceIp(mCurDevice.getIp());
        TvCompanionActivity.setCurrentDeviceName(mCurDevice.getName());
    }

    public static HisenseDevice getCurrentDevice()
    {
        return mCurDevice;
    }

    /**
     * Kept apart from the current device; setting one never changes the other.
     */
    public static void setCurrenthandingDevice(HisenseDevice curHandingDevice)
    {
        Logger.i(TAG, "setCurrenthandingDevice()" + curHandingDevice);
        mCurHandingDevice = curHandingDevice;
    }

    public static HisenseDevice getCurrentHandingDevice()
    {
        return mCurHandingDevice;
    }
}

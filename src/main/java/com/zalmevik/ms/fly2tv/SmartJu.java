/*
 * Keeps a lazily created singleton whose recording state is just a device id and a flag.
 * initRecord must come before startRecord, or startRecord reports ERROR_NOT_INIT to the callback.
 * Stopping an active recording reports ERROR_NO_RECOGNIZER, while cancelRecoganize stops without a
 * callback. RecognizeResult and VoiceVolume are never invoked here.
 */
package com.zalmevik.ms.fly2tv;

import com.zalmevik.ms.deviceinfo.HisenseDevice;
import com.zalmevik.ms.interfaces.HisenseDeviceManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Voice input for the TV ("smart ju"): records on the phone for the TV's recogniser. This build has
 * no recogniser, so a finished recording reports ERROR_NO_RECOGNIZER.
 */
public class SmartJu
{
    public static final int ERROR_NOT_INIT = 1;
    public static final int ERROR_NO_RECOGNIZER = 2;
    private static SmartJu sInstance;
    private String mDeviceId;
    private boolean mRecording;
    private SmartJuCallBack mCallBack;

    /**
     * synchronized, so concurrent first calls cannot create two instances.
     */
    public static synchronized SmartJu getInstance() {
        if (sInstance == null) {
            sInstance = new SmartJu();
        }
        return sInstance;
    }

    public void initRecord(String deviceId) {
        mDeviceId = deviceId;
    }

    public void unInitRecord() {
        mDeviceId = null;
        mRecording = false;
    }

    public void setSmartJuCallBack(SmartJuCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * Calling again while recording just re-checks the device id. With no callback set, errors are
     * dropped silently.
     */
    public void startRecord() {
        mRecording = mDeviceId != null;
        if (!mRecording && mCallBack != null) {
            mCallBack.RecognizeError(ERROR_NOT_INIT);
        }
    }

    /**
     * Reports only if startRecord succeeded since the last stop, cancel or unInitRecord; a second
     * stop stays silent.
     */
    public void stopRecord() {
        if (mRecording && mCallBack != null) {
            mCallBack.RecognizeError(ERROR_NO_RECOGNIZER);
        }
        mRecording = false;
    }

    public void cancelRecoganize() {
        mRecording = false;
    }

    public void startSpeaking(String text) {
        com.zalmevik.ms.Utils.Log.d("SmartJu", "speak " + text);
    }

    /**
     * Builds a fresh list on each call, one wrapper per device from HisenseDeviceManager. Each
     * wrapper's getters read through to the wrapped device.
     */
    public List<SmartJuDevice> getDeviceList() {
        List<SmartJuDevice> list = new ArrayList<SmartJuDevice>();
        for (HisenseDevice device : HisenseDeviceManager.getInstance().getDeviceList()) {
            list.add(new SmartJuDevice(device));
        }
        return list;
    }

    public static class SmartJuDevice {
        private final HisenseDevice device;

        SmartJuDevice(HisenseDevice device) {
            this.device = device;
        }

        public String getMac() {
            return device.getMac();
        }

        public String getIp() {
            return device.getIp();
        }

        public String getName() {
            return device.getName();
        }
    }

    public interface SmartJuCallBack
    {
        public void RecognizeResult(String result);

        public void RecognizeError(int errorCoder);

        public void VoiceVolume(int volume);
    };
}

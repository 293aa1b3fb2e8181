/*
 * Holds a warning notice read from JSON: the warning text plus the wifi and device ids it refers
 * to. The setters also let callers build one by hand.
 */
package com.ms.smartsoundbox.cloud.data.content;

import org.json.JSONObject;

public class WarningMsg extends BaseContentMessage {
    private String TAG = WarningMsg.class.getSimpleName();

    private String mWarning;
    private String mWifiId;
    private String mDeviceId;

    public void setWarning(String warning) {
        this.mWarning = warning;
    }
    public String getWarning() {
        return mWarning;
    }

    public void setWifiId(String wifiId) {
        this.mWifiId = wifiId;
    }
    public String getWifiId() {
        return mWifiId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }
    public String getDeviceId() {
        return mDeviceId;
    }

    @Override
    public boolean parseContentMsg(String str) {
        super.parseContentMsg(str);
        try {
            JSONObject jsonObject = new JSONObject(str);
            mWarning = jsonObject.getString("warning");
            mWifiId = jsonObject.getString("wifiid");
            mDeviceId = jsonObject.getString("deviceid");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public String toString() {
        return " warning:" + mWarning + " wifiId:" + mWifiId + " deviceid:" + mDeviceId;
    }
}

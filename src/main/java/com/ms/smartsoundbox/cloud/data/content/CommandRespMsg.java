/*
 * Holds a command response read from a JSON object. The status, wifi id, device id and function
 * code are kept as raw strings, and toString joins them for logging.
 */
package com.ms.smartsoundbox.cloud.data.content;

import org.json.JSONObject;

public class CommandRespMsg extends BaseContentMessage {
    private String TAG = CommandRespMsg.class.getSimpleName();

    private String mStatus;
    private String mWifiid;
    private String mDeviceId;
    private String mFunctionCode;

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public String getWifiid() {
        return mWifiid;
    }

    public void setWifiid(String wifiid) {
        this.mWifiid = wifiid;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        this.mDeviceId = deviceId;
    }

    public String getFunctionCode() {
        return mFunctionCode;
    }

    public void setFunctionCode(String code) {
        this.mFunctionCode = code;
    }

    @Override
    public boolean parseContentMsg(String str) {
        super.parseContentMsg(str);
        try {
            JSONObject jsonObject = new JSONObject(str);
            mStatus = jsonObject.getString("status");
            mWifiid = jsonObject.getString("wifiid");
            mDeviceId = jsonObject.getString("deviceid");
            mFunctionCode = jsonObject.getString("functionCode");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public String toString() {
        return " status:" + mStatus + " wifiid:" + mWifiid + " deviceid:" + mDeviceId + " functionCode:" + mFunctionCode;
    }
}

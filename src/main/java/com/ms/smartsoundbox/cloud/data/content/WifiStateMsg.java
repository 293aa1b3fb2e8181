/*
 * Holds a wifi online-state report read from JSON: the wifi id and its online status, both kept as
 * raw strings.
 */
package com.ms.smartsoundbox.cloud.data.content;

import org.json.JSONObject;

public class WifiStateMsg extends BaseContentMessage {
    private String TAG = WifiStateMsg.class.getSimpleName();

    private String mWifiId;
    private String mOnlineStats;

    public void setWifiId(String wifiId) {
        this.mWifiId = wifiId;
    }
    public String getWifiId() {
        return mWifiId;
    }

    public void setOnlineStats(String onlineStats) {
        this.mOnlineStats = onlineStats;
    }
    public String getOnlineStats() {
        return mOnlineStats;
    }

    @Override
    public boolean parseContentMsg(String str) {
        super.parseContentMsg(str);
        try {
            JSONObject jsonObject = new JSONObject(str);
            mWifiId = jsonObject.getString("wifiid");
            mOnlineStats = jsonObject.getString("onlinestats");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    public String toString() {
        return " wifiid:" + mWifiId + " onlineStatus:" + mOnlineStats;
    }
}

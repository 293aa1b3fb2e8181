// Stand-in for com.kookong.sdk.bean.ManualMatchLineupData (Kookong IR remote SDK bean, not served).
package com.kookong.sdk.bean;

import java.util.List;

/**
 * Line-up matching step: resultCode 0 matched (lid, list = its channels), 1 pick the channel shown at a number
 * from list, 2 no line-up fits.
 */
public class ManualMatchLineupData {
    private String lid;
    private int resultCode;
    private List<Channel> list;

    public ManualMatchLineupData(String lid, int resultCode, List<Channel> list) {
        this.lid = lid;
        this.resultCode = resultCode;
        this.list = list;
    }

    public String getLid() {
        return lid;
    }

    public int getResultCode() {
        return resultCode;
    }

    public List<Channel> getList() {
        return list;
    }
}

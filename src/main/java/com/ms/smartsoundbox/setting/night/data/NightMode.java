/*
 * Holds a night-mode time window and on/off flag that Gson maps by the listed JSON keys; a
 * no-argument instance means 21:00 to 06:00 with enable 0.
 */
package com.ms.smartsoundbox.setting.night.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NightMode implements Serializable{
    @SerializedName("startHour")
    public int startHour = 21;//开始时间-小时
    @SerializedName("startMin")
    public int startMin = 0;//开始时间-分钟
    @SerializedName("endHour")
    public int endHour = 6;//结束时间-小时
    @SerializedName("endMin")
    public int endMin = 0;//结束时间-分钟
    @SerializedName("enable")
    public int enable = 0;//夜间模式是否开启

    public NightMode(){}

    /**
     * Takes enable first, not in field order, so callers pass the flag before the start and end
     * times.
     */
    public NightMode(int enable,int startHour,int startMin,int endHour,int endMin){
        this.startHour = startHour;
        this.startMin = startMin;
        this.endHour = endHour;
        this.endMin = endMin;
        this.enable = enable;
    }

}

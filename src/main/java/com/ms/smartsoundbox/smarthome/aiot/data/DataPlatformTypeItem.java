/*
 * Gson model of one entry in a platform list, and Serializable so it can travel in an Intent or
 * Bundle.
 */
package com.ms.smartsoundbox.smarthome.aiot.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DataPlatformTypeItem implements Serializable {
    /**
     * authorizationstatus is a String, so compare it against these constants with equals, not
     * against ints.
     */
    public static final String DIDAUTH = "0";
    public static final String DIDNOTAUTH = "1";
    @SerializedName("platformcode")
    public String platformcode;
    //平台名称
    @SerializedName("platformname")
    public String platformname;
    //品牌logoURL
    @SerializedName("brandpicurl")
    public String brandpicurl;
    //synopsisinfo 品牌简要说明
    @SerializedName("synopsisinfo")
    public String synopsisinfo;
    //品牌授权状态： 0 已授权， 1 未授权
    @SerializedName("authorizationstatus")
    public  String authorizationstatus;

    /**
     * Unlike the all-lowercase keys above, this JSON key is camel-case appKey.
     */
    @SerializedName("appKey")
    public  String appKey;

}

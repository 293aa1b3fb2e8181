/*
 * Gson model of one platform's detail reply, each public field filled from the JSON key named in
 * its annotation. Fields left out of the JSON stay null.
 */
package com.ms.smartsoundbox.smarthome.aiot.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataPlatformDetail {

    //平台代码
    @SerializedName("platformcode")
    public String platformcode;
    //平台名称
    @SerializedName("platformname")
    public String platformname;
    //品牌logoURL
    @SerializedName("brandpicurl")
    public String brandpicurl;
    //该品牌最后授权发现日期
    @SerializedName("discoverlastdate")
    public String discoverlastdate;
    //发现结果说明
    @SerializedName("discoverresult")
    public String discoverresult;
    //价格信息
    @SerializedName("branddesc")
    public String branddesc;
    //购买url
    @SerializedName("purchaseurl")
    public  String purchaseurl;
    //品牌授权状态： 0 已授权， 1 未授权
    @SerializedName("authorizationstatus")
    public  String authorizationstatus;
    //品牌授权成功跳转url
    @SerializedName("redirecturl")
    public String redirecturl;
    //外部加密凭证：例如appkey
    @SerializedName("appkey")
    public  String appkey;
    @SerializedName("scope")
    public  String scope;
    //授权方式
    @SerializedName("granttype")
    public  String granttype;
    //授权跳转url
    @SerializedName("oauthurl")
    public  String oauthurl;
    @SerializedName("brandinfo")
    public  String brandinfo;
    /**
     * This is the only list field. Gson fills it from a JSON array of strings under operationdesc.
     */
    @SerializedName("operationdesc")
    public List<String> operationdesc;

}

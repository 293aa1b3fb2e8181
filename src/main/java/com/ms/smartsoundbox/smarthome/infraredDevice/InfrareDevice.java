/*
 * A Serializable value object that pairs a display name with two identifier strings, a type code
 * and an added flag, so it can travel in a Bundle under "PARAM" between fragments. The static
 * constants come in triples per model: a name, a WIFI_ID prefix and an FC prefix.
 * chooseDetailTypeFragment appends the 8-character string from getMacFromHomeId to both prefixes
 * to build the identifiers for the current home.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice;

import java.io.Serializable;

public class InfrareDevice implements Serializable {

    /**
     * 日立中央空调
     */
    public static final String Name_RiLi_ZhongYang = "日立中央空调";
    /**
     * The WIFI_ID and FC prefixes here and below are not complete identifiers on their own.
     * Callers append the 8-character suffix from getMacFromHomeId to them.
     */
    public static final String WIFI_ID_RiLi_ZhongYang = "86100c00fffeff900000fffe";
    public static final String FC_RiLi_ZhongYang = "infraredcac";

   /**
     * 海信空调/科龙空调
     */
   public static final String Name_HaiXin_KeLong = "海信空调/科龙空调";
   public static final String WIFI_ID_HaiXin_KeLong = "86100c00fffeff000000fffe";
   public static final String FC_HaiXin_KeLong = "infraredac";



    /**
     * 海信中央空调A
     */
    public static final String Name__HaiXin_ZhongYang_A = "海信中央空调A";
    public static final String WIFI_ID_HaiXin_ZhongYang_A = "86100c00fffeff600000fffe";
    public static final String FC_HaiXin_ZhongYang_A = "hisensecaca";


    /**
     * 海信中央空调B
     */
    public static final String Name__HaiXin_ZhongYang_B = "海信中央空调B";
    public static final String WIFI_ID_HaiXin_ZhongYang_B = "86100c00fffeff700000fffe";
    public static final String FC_HaiXin_ZhongYang_B = "hisensecacb";

    /**
     * 科龙中央空调
     */
    public static final String Name_KeLong_ZhongYang = "科龙中央空调";
    public static final String WIFI_ID_KeLong_ZhongYang = "86100c00fffeff800000fffe";
    public static final String FC_KeLong_ZhongYang = "keloncac";







    public String mName; //中文名
    public String mWiFiFid;
    public String mDeviceFC;
    public String mTypeCode;
    /**
     * When true, chooseDetailTypeFragment shows the entry greyed out with its radio off and
     * refuses to select it.
     */
    public boolean mIsAdded = false; //是否已经添加过


    /**
     * The parameter order is name, FC, WiFi id, type code. It differs from the field order, so
     * callers must pass the FC string before the WIFI_ID string.
     */
    public  InfrareDevice(String name, String deviceFC, String wiFiFid, String typeCode){
        mName = name;
        mDeviceFC = deviceFC;
        mWiFiFid = wiFiFid;
        mTypeCode = typeCode;
    }

    /**
     * Turns the id into exactly 8 characters. Longer values keep their last 8 digits, so 123456789
     * becomes "23456789". Shorter ones are left-padded with zeros, so 42 becomes "00000042". A
     * minus sign counts toward the length: -5 becomes "000000-5".
     */
    public static  String getMacFromHomeId(long id){
        String temp = id+"";
        if(temp.length() >= 8){
            temp = temp.substring(temp.length()-8, temp.length());
        }else{
            //不足8位时左侧补0
            int leftCount = 8 - temp.length();
            for(int i = 0; i < leftCount; i++){
                temp = "0"+temp;
            }
        }
        return temp;
    }

}

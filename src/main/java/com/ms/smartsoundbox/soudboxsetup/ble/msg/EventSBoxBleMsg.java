/*
 * Pairs a message type with a result string. The type constants name the connect, valid-ids, Wi-Fi
 * list and Wi-Fi setup steps, and the static initializer assigns them when the class loads.
 */
package com.ms.smartsoundbox.soudboxsetup.ble.msg;

public class EventSBoxBleMsg {
    //消息类型常量
    public static String TYPE_BLE_CONNECT;
    public static String TYPE_IDS_READY;
    public static String TYPE_WIFI_LIST;
    public static String TYPE_BLE_WIFI_SET_UP;


    static {
        TYPE_BLE_CONNECT = "BleConnect";
        TYPE_IDS_READY = "ValidIds";
        TYPE_WIFI_LIST = "WifiList";
        TYPE_BLE_WIFI_SET_UP = "BleWifiSetup";
    }

    private String mMsgType;
    private String mResult;



    /**
     * Neither argument is checked, so a null type or result is stored and later returned as is.
     */
    public EventSBoxBleMsg(String type, String result){
        mMsgType = type;
        mResult = result;
    }

    public String getMsgType(){
        return mMsgType;
    }

    public String getResult(){
        return mResult;
    }
}

/*
 * Holds a single message string and defines the success, failed, remote-timeout and
 * remote-not-available status strings, which the static initializer assigns when the class loads.
 */
package com.ms.smartsoundbox.soudboxsetup.ble.msg;

public class EventSBoxBaseMsg {


    public static String STATUS_SUCCESS;
    public static String STATUS_FAILED;
    public static String STATUS_TIMEOUT;
    public static String STATUS_NOTAVALIABLE;


    static {
        STATUS_SUCCESS = "SUCCESS";
        STATUS_FAILED = "FAILED";
        STATUS_TIMEOUT = "REMOTE_TIMEOUT";
        STATUS_NOTAVALIABLE = "REMOTE_NOT_AVALIABLE";
    }

    private String mMsg;

    public EventSBoxBaseMsg(String message){
        mMsg = message;
    }

    public String getMsg(){
        return mMsg;
    }

}

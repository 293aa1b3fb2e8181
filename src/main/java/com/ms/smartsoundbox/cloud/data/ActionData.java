/*
 * String codes for the kinds of action messages: plain text, Wi-Fi state changes, device status,
 * server-generated and command responses, and warnings. The fields are public and static but not
 * final, so any code can reassign them.
 */
package com.ms.smartsoundbox.cloud.data;

public class ActionData {

    /**"1":文本消息*/
    public static String ACTION_TEXT_MSG = "1";
    /**"2":wifi状态变化信息*/
    public static String ACTION_WIFI_STATE_MSG = "2";
    /**"3":控制设备状态消息*/
    public static String ACTION_DEV_STATUS_MSG = "3";
    /**"4":图文消息(一般不会用到)*/
    public static String ACTION_PIC_TEXT_MSG = "4";
    /**"5":服务器端生成的响应消息*/
    public static String ACTION_SELF_GEN_MSG = "5";
    /**"6":响应客户端命令的消息*/
    public static String ACTION_COMMAND_RESP_MSG = "6";
    /**"7"：声音严重警告(断网)*/
    public static String ACTION_WARNING_MSG = "7";
    /**(短视频)*/
    public static String ACTION_INTERACTION_MSG = "8";
    /**其他设备警告*/
    public static String ACTION_OTHERDEV_WARNING_MSG = "9";


}

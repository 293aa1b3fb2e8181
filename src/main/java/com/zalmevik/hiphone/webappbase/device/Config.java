/*
 * Holds the int codes used as Message.what values for the static device Handler in
 * EduDeviceService, which EduDeviceUtil posts to and removes from.
 */
package com.zalmevik.hiphone.webappbase.device;

/**
 * 类名：Config 功能：定义消息类型
 */
public class Config {
    public final static int FIND_DEVICE_START = 0xfa0;

    // 定义连接服务器的消息
    public final static int DEVICECONNECTSUCCESS = 0xfa6;
    public final static int DEVICEDISCONNECT = 0xfa7;
    public final static int DLNA_INIT = 0xfa8;

    public final static int TOAST_DEVICESIDCONNECT = 0xfad;

    public final static int DEVICE_CONNECT_TIME_OUT = 0xfb4;
}

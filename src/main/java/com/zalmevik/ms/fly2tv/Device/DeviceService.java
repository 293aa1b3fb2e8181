/*
 * Declares a listener contract for TV connect-state and TV ID changes, with static add and remove
 * entry points taking such a listener.
 */
package com.zalmevik.ms.fly2tv.Device;

public class DeviceService {

    public static void addDeviceCallBack(deviceCallback callBack)
    {
    }

    public static void removeDeviceCallback(deviceCallback callBack){

    }

    public interface deviceCallback{

        void TVConnectStateChange(boolean connectState);
        void TVIdChange();
    }
}

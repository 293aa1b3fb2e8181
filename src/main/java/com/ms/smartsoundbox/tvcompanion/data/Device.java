/*
 * Gson model for one deviceList entry; its deviceName becomes one row of the supported TV list.
 */
package com.ms.smartsoundbox.tvcompanion.data;

import com.google.gson.annotations.SerializedName;

public class Device {
    @SerializedName("deviceName")
    public String deviceName;

    public Device() {
    }

    @Override
    public String toString() {
        return " deviceName: "+deviceName;
    }
}

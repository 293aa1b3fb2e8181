/*
 * Gson model that pairs a device type code with its ShDeviceAbility entries; toString prints the
 * code under the shorter label typeCode.
 */
package com.ms.smartsoundbox.entity.ability;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DeviceTypeAbility {
    @SerializedName("deviceTypeCode")
    public String deviceTypeCode;

    @SerializedName("shDeviceAbilitys")
    public List<ShDeviceAbility> shDeviceAbilitys;

    @Override
    public String toString() {
        return " typeCode: " + deviceTypeCode + " shDeviceAbilitys: " + shDeviceAbilitys;
    }
}

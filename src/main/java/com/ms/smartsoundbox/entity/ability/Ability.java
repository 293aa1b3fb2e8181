/*
 * Gson model for one ability entry, which wraps a device type's ability data under the key
 * deviceTypeAbility.
 */
package com.ms.smartsoundbox.entity.ability;

import com.google.gson.annotations.SerializedName;

public class Ability {
    @SerializedName("deviceTypeAbility")
    public DeviceTypeAbility deviceTypeAbility;

    @Override
    public String toString() {
        return "deviceTypeAbility: " + deviceTypeAbility;
    }
}

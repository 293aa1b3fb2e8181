/*
 * Middle layer of the device-bind reply, where the JSON key jsonBlobInfo is read into the field
 * data.
 */
package com.ms.smartsoundbox.music.qq.response.qqserver.devicebind;

import com.google.gson.annotations.SerializedName;

public class deviceBindPayload {
    @SerializedName("jsonBlobInfo")
    public jsonBlobInfo data;


    @Override
    public String toString() {
        // Throws NullPointerException when jsonBlobInfo was absent.
        return data.toString();
    }
}

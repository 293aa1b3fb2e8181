/*
 * Root of the device-bind reply, going payload, then jsonBlobInfo with eRet and strMsg.
 */
package com.ms.smartsoundbox.music.qq.response.qqserver.devicebind;

import com.google.gson.annotations.SerializedName;

public class deviceBindResp {
    @SerializedName("payload")
    public deviceBindPayload payload;

    @Override
    public String toString() {
        // Prints only the eRet and strMsg values.
        return payload.toString();
    }
}

/*
 * Gson target for a device reply. The nested response object carries resultCode, desc, wifiId and
 * deviceId, and signatureServer sits beside it at top level, each under the JSON name in its
 * annotation.
 */
package com.ms.smartsoundbox.smarthome.infraredDevice2.data;

import com.google.gson.annotations.SerializedName;

public class DeviceResult {

    @SerializedName("response")
    public Response response;
    @SerializedName("signatureServer")
    public String signatureServer;

    public class Response {

        @SerializedName("resultCode")
        public int resultCode;
        @SerializedName("desc")
        public String desc;
        @SerializedName("wifiId")
        public String wifiId;
        @SerializedName("deviceId")
        public String deviceId;
    }
}

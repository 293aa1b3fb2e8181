/*
 * Gson-mapped reply whose payload carries one device object under the devices key, alongside the
 * shared BasePayload status and error fields.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk.reply;

import com.google.gson.annotations.SerializedName;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.BasePayload;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Devices;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Header;

public class AiotJhkDeviceReply {

    public final static String RET_STATUS_SUCCESS = "SUCCESS";

    @SerializedName("header")
    public Header header;
    @SerializedName("payload")
    public DevicePayload payload;

    /**
     * Prints only the payload; the header is left out of the text.
     */
    @Override
    public String toString() {
        return " payload: " + payload;
    }

    public class DevicePayload extends BasePayload {
        @SerializedName("devices")
        public Devices devices;

        /**
         * Prints only the device; the inherited status, error and link fields are not included.
         */
        @Override
        public String toString() {
            return " devices: " + devices;
        }
    }
}

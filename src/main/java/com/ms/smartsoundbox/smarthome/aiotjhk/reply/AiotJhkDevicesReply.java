/*
 * Gson-mapped reply like the single-device one, except the payload's devices key holds a JSON
 * array, read into a list of device objects.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk.reply;

import com.google.gson.annotations.SerializedName;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.BasePayload;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Devices;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Header;

import java.util.ArrayList;

public class AiotJhkDevicesReply {

    public final static String RET_STATUS_SUCCESS = "SUCCESS";

    @SerializedName("header")
    public Header header;
    @SerializedName("payload")
    public DevicesPayload payload;

    /**
     * Prints only the payload, omitting the header.
     */
    @Override
    public String toString() {
        return " payload: " + payload;
    }

    public class DevicesPayload extends BasePayload {
        @SerializedName("devices")
        public ArrayList<Devices> devices;

        /**
         * Prints the list through ArrayList's own toString, so each element uses the device text
         * form; inherited status fields are omitted.
         */
        @Override
        public String toString() {
            return " devices: " + devices;
        }
    }
}

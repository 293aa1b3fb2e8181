/*
 * Gson-mapped reply whose payload holds a list of supported device type entries beside the shared
 * BasePayload fields; toString on both levels prints only the nested data.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk.reply;

import com.google.gson.annotations.SerializedName;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.BasePayload;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Header;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Supportjhldevtype;

import java.util.List;

public class AiotJhkSupportJhlTypesReply {

    public final static String RET_STATUS_SUCCESS = "SUCCESS";

    @SerializedName("header")
    public Header header;
    @SerializedName("payload")
    public SupportJhlDevTypePayload payload;

    @Override
    public String toString() {
        return " payload: " + payload;
    }

    public class SupportJhlDevTypePayload extends BasePayload {
        /**
         * The JSON key is deviceTypes while the field is named types, and this field carries the
         * com.rich annotation rather than the Gson one used elsewhere in the file.
         */
        @com.rich.gson.annotations.SerializedName("deviceTypes")
        public List<Supportjhldevtype> types;

        @Override
        public String toString() {
            return " types: " + types;
        }
    }
}

/*
 * Gson-mapped reply envelope holding the JSON header and payload objects, with the payload read
 * only as the shared BasePayload fields.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk.reply;

import com.google.gson.annotations.SerializedName;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.BasePayload;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Header;

public class AiotJhkBaseReply {

    public final static String RET_STATUS_SUCCESS = "SUCCESS";

    @SerializedName("header")
    public Header header;
    @SerializedName("payload")
    public BasePayload payload;
}

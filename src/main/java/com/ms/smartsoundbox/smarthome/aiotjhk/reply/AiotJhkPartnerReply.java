/*
 * Gson-mapped reply whose payload lists partner entries under the partner key, next to the shared
 * status and error fields of BasePayload; no toString is defined at either level, so printing
 * shows the default object identity.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk.reply;

import com.google.gson.annotations.SerializedName;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.BasePayload;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Header;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Partner;

import java.util.List;

public class AiotJhkPartnerReply {

    public final static String RET_STATUS_SUCCESS = "SUCCESS";

    @SerializedName("header")
    public Header header;
    @SerializedName("payload")
    public PartnerPayload payload;

    public class PartnerPayload extends BasePayload {
        @SerializedName("partner")
        public List<Partner> partner;
    }
}

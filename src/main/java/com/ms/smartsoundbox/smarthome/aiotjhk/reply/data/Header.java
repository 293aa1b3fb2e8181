/*
 * Reply header read from JSON: payload version, message id and intent, all kept as plain strings.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk.reply.data;

import com.google.gson.annotations.SerializedName;

public class Header {

    @SerializedName("payloadVersion")
    public String payloadVersion;
    @SerializedName("messageId")
    public String messageId;
    @SerializedName("intent")
    public String intent;
}

/*
 * Shared payload fields extended by each reply's payload type: link, status and error strings, a
 * bound flag and a customer id, all kept as raw strings.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk.reply.data;

import com.google.gson.annotations.SerializedName;

public class BasePayload {

    @SerializedName("linkStatus")
    public String linkStatus;
    @SerializedName("status")
    public String status;
    @SerializedName("errorCode")
    public String errorCode;
    @SerializedName("errorDesc")
    public String errorDesc;
    @SerializedName("onceBound")
    public String onceBound;

    @SerializedName("customerId")
    public String customerId;
}

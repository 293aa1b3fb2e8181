/*
 * Device category and type codes, names and icons, listed as supported by a partner.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk.reply.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SupportedDevType implements Serializable {
    private static final long serialVersionUID = -7881293804829529362L;

    @SerializedName("devCatCode")
    public String devCatCode;
    @SerializedName("devCatName")
    public String devCatName;
    @SerializedName("devCatSmallIcon")
    public String devCatSmallIcon;
    @SerializedName("devTypeCode")
    public String devTypeCode;
    @SerializedName("devTypeName")
    public String devTypeName;
    @SerializedName("devTypeSmallIcon")
    public String devTypeSmallIcon;

    /**
     * Has no JSON annotation, so Gson maps it under its own field name; it starts false and stays
     * so unless the JSON carries that key.
     */
    public boolean showAsGroup = false;
}

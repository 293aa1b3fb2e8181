/*
 * Partner record read from JSON: id and name, status, authorization and redirect URLs, supported
 * device types, and descriptive text and icons. It is shared by the partner list reply and by each
 * device entry, which holds one partner.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk.reply.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Partner implements Serializable {
    private static final long serialVersionUID = -5821883836755368503L;

    /**
     * Partner id and link state constants; none of them is read by the code here.
     */
    public static final String PARTNER_HISENSE_TV_ID = "1000";
    public static final String PARTNER_JHL = "1001";
    public static final String DID_AUTH = "linked";
    public static final String DID_NOT_AUTH = "unlinked";
    public static final String NEVER_ONCE_BOUND = "0";

    /**
     * Prints only id and name.
     */
    @Override
    public String toString() {
        return "id: " + id + " name: " + name ;
    }

    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("status")
    public String status;
    @SerializedName("authorizeURL")
    public String authorizeURL;
    @SerializedName("codeTrimParamName")
    public String codeTrimParamName;
    @SerializedName("redirectURL")
    public String redirectURL;

    /**
     * The JSON key supportedDevType is singular while the field is plural, and this field uses the
     * com.rich annotation instead of the Gson one.
     */
    @com.rich.gson.annotations.SerializedName("supportedDevType")
    public List<SupportedDevType> supportedDevTypes;

    @SerializedName("utterances")
    public String utterances;

    @SerializedName("manufacturer")
    public String manufacturer;
    @SerializedName("detail")
    public String detail;
    @SerializedName("introduction")
    public String introduction;
    @SerializedName("sales")
    public String sales;
    /**
     * These field names match their snake_case JSON keys, unlike the camelCase keys above.
     */
    @SerializedName("small_icon")
    public String small_icon;
    @SerializedName("large_icon")
    public String large_icon;
}

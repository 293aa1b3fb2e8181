/*
 * Account identity from the QQ music app auth reply, with appId, acctType and acctId all kept as
 * strings.
 */
package com.ms.smartsoundbox.music.qq.response.qqserver.qqmusicacct;

import com.google.gson.annotations.SerializedName;

public class AccountBaseInfo {
    @SerializedName("appId")
    public String appId;
    @SerializedName("acctType")
    public String acctType;
    @SerializedName("acctId")
    public String acctId;
}

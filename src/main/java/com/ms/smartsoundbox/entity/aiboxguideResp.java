/*
 * Gson-mapped guide response: a resultCode and a URL, both printed by toString.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

public class aiboxguideResp {
    @SerializedName("resultCode")
    public int resultCode;
    @SerializedName("url")
    public String url;

    @Override
    public String toString() {
        return " resultCode: " + resultCode + " url : " + url;
    }
}

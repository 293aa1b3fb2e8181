/*
 * Gson wrapper mapping the top-level "response" object onto updateDetail.
 */
package com.ms.smartsoundbox.soundbox;

import com.google.gson.annotations.SerializedName;

public class updateRes {
    @SerializedName("response")
    public updateDetail response;
}

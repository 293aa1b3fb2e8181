/*
 * Gson model for the whole supported-TV reply, read by the help list fragment.
 */
package com.ms.smartsoundbox.tvcompanion.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TvSupportResponse {

    @SerializedName("pageParams")
    public List<PageParams> pageParams;
    /**
     * A reply without resultCode leaves Gson's int default of 0, which passes the fragment's
     * success check.
     */
    @SerializedName("resultCode")
    public int resultCode;

    public TvSupportResponse() {
    }

    @Override
    public String toString() {
        return "pageParams: "+pageParams+" resultcode: "+resultCode;
    }
}

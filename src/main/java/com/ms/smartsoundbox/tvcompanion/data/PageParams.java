/*
 * Gson model for one pageParams entry, which pairs the common title and help text with the list of
 * devices shown below them.
 */
package com.ms.smartsoundbox.tvcompanion.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PageParams {

    @SerializedName("common")
    public Common common;
    @SerializedName("deviceList")
    public List<Device> deviceList;

    public PageParams() {
    }

    @Override
    public String toString() {
        return " devicelist: "+deviceList +" common: "+common;
    }
}

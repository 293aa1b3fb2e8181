/*
 * Gson model for a page's common object: the title and help text that the help list fragment puts
 * above its device list.
 */
package com.ms.smartsoundbox.tvcompanion.data;

import com.google.gson.annotations.SerializedName;

public class Common {
    @SerializedName("deviceTitle")
    public String deviceTitle;
    @SerializedName("helpDesc")
    public String helpDesc;

    public Common() {
    }

    @Override
    public String toString() {
        return " title: " + deviceTitle + " help: " + helpDesc;
    }
}

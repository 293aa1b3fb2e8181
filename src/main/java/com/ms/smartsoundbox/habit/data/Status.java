/*
 * Gson model with a single int read from the JSON key enable.
 */
package com.ms.smartsoundbox.habit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Status implements Serializable {

    @SerializedName("enable")
    public int enable;
}

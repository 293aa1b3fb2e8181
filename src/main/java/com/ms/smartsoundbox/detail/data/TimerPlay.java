/*
 * Gson-mapped, serializable holder for one stopTime value read from the JSON key of the same name.
 */
package com.ms.smartsoundbox.detail.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TimerPlay implements Serializable {

    @SerializedName("stopTime")
    public long stopTime ;


}

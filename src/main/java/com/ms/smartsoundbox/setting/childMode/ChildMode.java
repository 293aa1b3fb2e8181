/*
 * Gson-serializable child-mode setting with one enable flag; ChildModeActivity writes 1 to switch
 * on and 0 to switch off.
 */
package com.ms.smartsoundbox.setting.childMode;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ChildMode implements Serializable {

    @SerializedName("enable")
    public int enable;

    public ChildMode() {

    }

    public ChildMode(int enable) {
        this.enable = enable;
    }

}

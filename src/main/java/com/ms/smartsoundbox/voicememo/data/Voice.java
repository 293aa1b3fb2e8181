package com.ms.smartsoundbox.voicememo.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A voice memo the speaker stored: the recognised text and when it was said (epoch seconds).
 */
public class Voice implements Serializable {

    @SerializedName("text")
    private String text;

    @SerializedName("time")
    private long time;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getTime() {
        return time;
    }
}

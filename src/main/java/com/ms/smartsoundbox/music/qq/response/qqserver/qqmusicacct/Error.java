/*
 * Error part of the auth reply, a numeric code and message text, whose class name hides
 * java.lang.Error inside this package.
 */
package com.ms.smartsoundbox.music.qq.response.qqserver.qqmusicacct;

import com.google.gson.annotations.SerializedName;

public class Error {
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
}

/*
 * Auth reply from the QQ music app pairing accountBaseInfo with an error object, which Gson fills
 * by key.
 */
package com.ms.smartsoundbox.music.qq.response.qqserver.qqmusicacct;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QQMusicappAuthResp   implements Serializable {
    @SerializedName("accountBaseInfo")
    public AccountBaseInfo accountBaseInfo;
    @SerializedName("error")
    public Error error;



}

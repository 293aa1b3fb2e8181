/*
 * Outer Gson wrapper whose "response" key holds a JHKQQBindReply.
 */
package com.ms.smartsoundbox.music.qq.jhkqqaccount;

import com.google.gson.annotations.SerializedName;

/**
 * QQ音乐H5绑定的 Response信息的最外层，里面包含绑定字段
 */
public class JHKQQBindRsponse {
    @SerializedName("response")
    public JHKQQBindReply reply;
}

/*
 * Top-level Gson model: a "cmd" string plus a nested proxyDataObj read from the "data" key, both
 * printed by toString.
 */
package com.ms.smartsoundbox.music.qq.ddSdkProxyData;

import com.google.gson.annotations.SerializedName;

/**
 * 顶层数据：cmd 和 数据：
 */

public class proxyData {
    @SerializedName("cmd")
    public String cmd;
    @SerializedName("data")
    public proxyDataObj dataObj;

    @Override
    public String toString() {
        return "cmd: "+cmd+" data:"+dataObj;
    }
}

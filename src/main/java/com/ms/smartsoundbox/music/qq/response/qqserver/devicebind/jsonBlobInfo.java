/*
 * Outcome of a device-bind call, with strMsg read into resultDes and eRet into result, both kept
 * as strings.
 */
package com.ms.smartsoundbox.music.qq.response.qqserver.devicebind;

import com.google.gson.annotations.SerializedName;

public class jsonBlobInfo {
    @SerializedName("strMsg")
    public String resultDes;
    @SerializedName("eRet")
    public String result;

    @Override
    public String toString() {
        return " eRet: " + result + " des: " + resultDes;
    }
}

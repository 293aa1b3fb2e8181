/*
 * Gson model of a response that wraps one Data object holding an object id, a URL, a callback and
 * an error code.
 */
package com.ms.smartsoundbox.habit.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ReqUrl implements Serializable {

    @SerializedName("data")
    public Data data;

    /**
     * A non-static inner class, so each Data instance is tied to an enclosing ReqUrl.
     */
    public class Data implements Serializable {
        @SerializedName("objectId")
        public String objectId;

        @SerializedName("url")
        public String url;

        @SerializedName("callback")
        public String callback;

        @SerializedName("errorCode")
        public int errorCode;  // 0表示正常获取地址，其他错误码表示获取失败
    }
}

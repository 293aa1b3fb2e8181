/*
 * Gson-mapped hot-word response: a resultCode, a total and a list of WordInfo entries.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HotWords extends BaseBean {


    @SerializedName("total")
    public int total;

    @SerializedName("hotWordList")
    public List<WordInfo> hotWordList;

    @SerializedName("resultCode")
    public int resultCode;
}

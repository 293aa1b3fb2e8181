/*
 * Gson-mapped column response holding a vip id, meta info, a resultCode and the list of Column
 * items.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ColumnResult extends BaseBean {

    @SerializedName("vipId")
    public int vipId;

    /**
     * Declared as Object, so Gson fills it with generic maps, lists, strings or numbers instead of
     * a typed class.
     */
    @SerializedName("extendInfo")
    public Object extendInfo;

    @SerializedName("metaInfo")
    public String metaInfo;

    @SerializedName("columns")
    public List<Column> columns;

    @SerializedName("resultCode")
    public int resultCode;


}

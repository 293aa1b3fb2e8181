/*
 * Gson-mapped side bar entry with id, type, name, index, a default flag, meta info and the Column
 * items it lists.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SideBar extends BaseBean {

    @SerializedName("id")
    public long id;

    @SerializedName("type")
    public long type;

    @SerializedName("name")
    public String name;

    @SerializedName("index")
    public int index;

    @SerializedName("default")
    public int defaults;

    @SerializedName("metaInfo")
    public String metaInfo;

    @SerializedName("columns")
    public List<Column> columns;

}

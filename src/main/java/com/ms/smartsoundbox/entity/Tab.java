/*
 * Gson-mapped navigation tab with id, name, index, type, subtype, a default flag, two icon image
 * URLs and its SideBar entries. It implements Comparable so that sorting a tab list orders it by
 * index.
 */
package com.ms.smartsoundbox.entity;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Tab extends BaseBean implements Comparable<Tab> {

    @SerializedName("id")
    public long id;

    @SerializedName("name")
    public String name;

    @SerializedName("index")
    public int index;

    @SerializedName("type")
    public int type;

    @SerializedName("subType")
    public int subType;

    /**
     * Mapped from the key default, which cannot be a Java field name.
     */
    @SerializedName("default")
    public int defaults;

    @SerializedName("naviFocusIconImage")
    public String naviFocusIconImage;

    @SerializedName("naviLeftIconImage")
    public String naviLeftIconImage;

    @SerializedName("sideBars")
    public List<SideBar> sideBars;


    /**
     * Ascending by index: for indices 2 and 5 it returns -3, so sorting puts the tab with index 2
     * first. Equal indices compare as 0.
     */
    @Override
    public int compareTo(@NonNull Tab o) {
        return this.index - o.index;
    }
}

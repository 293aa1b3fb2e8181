/*
 * Gson-mapped home response: a resultCode and the tab list, where each Tab holds its SideBar
 * entries.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Home extends BaseBean {

    @SerializedName("resultCode")
    public int resultCode;

    @SerializedName("tabLists")
    public List<Tab> tabLists;

}

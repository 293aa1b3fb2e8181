/*
 * Gson-mapped side bar response: a tab type, a resultCode and the list of SideBar entries.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SideBarResult extends BaseBean {

    @SerializedName("tabType")
    public int tabType;
    @SerializedName("resultCode")
    public int resultCode;
    @SerializedName("sideBar")
    public List<SideBar> sideBar;

}

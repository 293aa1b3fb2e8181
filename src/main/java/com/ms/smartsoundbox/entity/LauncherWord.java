/*
 * Gson-mapped response with a resultCode and a list of object names.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LauncherWord extends BaseBean {
    @SerializedName("objNameList")
   public List<String>objNameList;
   @SerializedName("resultCode")
   public int resultCode;

    /**
     * Fields are joined without separators. For example, resultCode 0 and the list [a, b] give
     * "LauncherWord {resultCode = 0objNameList[a, b]}".
     */
    @Override
    public String toString() {
        return "LauncherWord {" +
                "resultCode = " +resultCode+
                "objNameList"+objNameList+
                "}";
    }
}

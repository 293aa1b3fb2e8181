/*
 * Gson-mapped, serializable tab search response: a resultCode, a total and the Item list.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TabResult implements Serializable {

    @SerializedName("searchResultList")
    public List<Item> searchResultList;
    @SerializedName("resultCode")
    public int resultCode;
    @SerializedName("total")
    public int total;
    public int objChildType;

    /**
     * Prints under the label FirstSearchResult in that class's format, so log lines from the two
     * types look alike.
     */
    @Override
    public String toString() {
        return "FirstSearchResult{" +
                "resultCode='" + resultCode + '\'' +
                ", searchResultList='" + searchResultList + '\'' +
                '}';
    }


}

/*
 * Gson maps a search response onto a resultCode and a list of nested SearchResult groups. Each
 * group has an app type and name, a child type, a total and its Item list. The toString methods
 * nest, so logging the outer object prints every group and item.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FirstSearchResult extends BaseBean {

    @SerializedName("resultCode")
    public int resultCode;
    @SerializedName("searchResultList")
    public List<SearchResult> searchResultList;

    /**
     * String concatenation calls toString on the list and on each SearchResult inside it; a null
     * list prints as null.
     */
    @Override
    public String toString() {
        return "FirstSearchResult{" +
                "resultCode='" + resultCode + '\'' +
                ", searchResultList='" + searchResultList + '\'' +
                '}';
    }

    public class SearchResult implements Serializable {

        @SerializedName("appType")
        public int appType;
        /**
         * Stays "" when the key is absent; toString leaves appName out.
         */
        @SerializedName("appName")
        public String appName = "";
        @SerializedName("objChildType")
        public int objChildType;
        @SerializedName("total")
        public int total;
        /**
         * Each Item prints through its own toString when this group is logged.
         */
        @SerializedName("data")
        public List<Item> data;

        @Override
        public String toString() {
            return "SearchResult{" +
                    "appType='" + appType + '\'' +
                    ", objChildType='" + objChildType + '\'' +
                    ", total='" + total + '\'' +
                    ", data='" + data + '\'' +
                    '}';
        }
    }
}

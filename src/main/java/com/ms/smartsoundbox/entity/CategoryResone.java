/*
 * Gson maps a category response in three levels: a resultCode and a CategoryInfo, which holds a
 * title, background picture, shape style and a SearchResult. That SearchResult carries search
 * words, a category id, a voice tip and the list of Column items.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CategoryResone {
    @SerializedName("resultCode")
    public int resultCode;
    @SerializedName("categoryInfo")
    public CategoryInfo categoryInfo;


    /**
     * Non-static inner class, so every CategoryInfo belongs to an outer CategoryResone instance.
     */
    public class CategoryInfo {

        @SerializedName("title")
        public String title;
        @SerializedName("bgPic")
        public String bgPic;
        @SerializedName("shapeStyle")
        public int shapeStyle;
        @SerializedName("searchResult")
        public SearchResult searchResult;

        public class SearchResult {
            /**
             * The JSON key is spelled searchWoeds, and the field must keep that spelling for Gson
             * to match it.
             */
            @SerializedName("searchWoeds")
            public String searchWoeds;
            @SerializedName("searchCategoryId")
            public String searchCategoryId;
            @SerializedName("voiceTip")
            public String voiceTip;
            /**
             * Reuses the Column entity, so each column brings its own list of Tile items.
             */
            @SerializedName("columns")
            public List<Column> columns;
        }
    }

}

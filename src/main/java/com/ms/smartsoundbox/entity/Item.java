/*
 * Gson-mapped, serializable search hit with media id, title, poster, performer, source and
 * provider ids, and voice example phrases. It is the element type of both FirstSearchResult groups
 * and TabResult lists.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Item implements Serializable {
    @SerializedName("mediaId")
    public String mediaId;
    @SerializedName("mediaTitle")
    public String mediaTitle;
    @SerializedName("poster")
    public String poster;
    @SerializedName("performer")
    public String performer;
    @SerializedName("sourceId")
    public String sourceId;
    @SerializedName("providerId")
    public String providerId;
    @SerializedName("voiceExamples")
    public List<String> voiceExamples;


    /**
     * Leaves voiceExamples out; a null field prints as 'null' between the quotes.
     */
    @Override
    public String toString() {
        return "Item{" +
                "mediaId='" + mediaId + '\'' +
                ", mediaTitle='" + mediaTitle + '\'' +
                ", poster='" + poster + '\'' +
                ", performer='" + performer + '\'' +
                ", sourceId='" + sourceId + '\'' +
                ", providerId='" + providerId + '\'' +
                '}';
    }

}

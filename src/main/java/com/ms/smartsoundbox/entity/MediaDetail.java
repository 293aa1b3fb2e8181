/*
 * Gson maps a media detail response onto a resultCode and a list of Detail entries. Each Detail
 * holds an id, a typeCode, and its own nested AivbInfo and ShowInfo.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;
import com.ms.smartsoundbox.utils.Logger;

import java.util.List;

public class MediaDetail {

    @SerializedName("resultCode")
    public int resultCode;
    @SerializedName("medias")
    public List<Detail> medias;

    /**
     * Each call also logs the medias count, or "null", at error level under the tag SmartBox. The
     * returned text only says whether medias is null, e.g. "resultCode :0\t media :false" for a
     * non-null list.
     */
    @Override
    public String toString() {
        Logger.e("SmartBox", "mediadetail " + (medias == null ? "null" : ("" + medias.size())));
        return "resultCode :" + resultCode + "\t media :" + (medias == null);
    }

    /**
     * Inside this class the nested AivbInfo and ShowInfo hide the entity classes of the same
     * names, so a Detail only carries the fields declared here.
     */
    public class Detail {

        @SerializedName("aivbInfo")
        public AivbInfo aivbInfo;
        @SerializedName("id")
        public int id;
        @SerializedName("showInfo")
        public ShowInfo showInfo;
        @SerializedName("typeCode")
        public String typeCode;

        /**
         * Holds only performer, providerId and sourceId, not the album or activity fields of the
         * top-level AivbInfo.
         */
        public class AivbInfo {

            @SerializedName("performer")
            public String performer;
            @SerializedName("providerId")
            public String providerId;
            @SerializedName("sourceId")
            public String sourceId;

        }

        /**
         * Holds display text and three picture URLs: a front, a post and a small front picture.
         */
        public class ShowInfo {

            @SerializedName("desc")
            public String desc;
            @SerializedName("frontPic")
            public String frontPic;
            @SerializedName("postPic")
            public String postPic;
            @SerializedName("frontPicSmall")
            public String frontPicSmall;
            @SerializedName("subTitle")
            public String subTitle;
            @SerializedName("title")
            public String title;

        }
    }
}

/*
 * Gson-mapped content tile: id, type and subtype codes, index, an H5 URL, product and ad position
 * codes, plus nested habit, show, playback and topic data. getCtrlCmd turns the tile into control
 * commands. It takes the id to split from aivbInfo.sourceId or from the tile id, and the provider
 * from BaseBean.getProvider.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;
import com.ms.smartsoundbox.cloud.data.CtrCmd;
import com.ms.smartsoundbox.constant.TypeCode;
import com.ms.smartsoundbox.utils.CmdUtil;

import java.util.List;

public class Tile extends BaseBean {

    @SerializedName("habitInfo")
    public HabitInfo habitInfo;

    @SerializedName("id")
    public long id;

    @SerializedName("typeCode")
    public String typeCode;

    @SerializedName("index")
    public int index;

    @SerializedName("h5Url")
    public String h5Url;

    @SerializedName("productCode")
    public String productCode;

    @SerializedName("subTypeCode")
    public String subTypeCode;

    @SerializedName("adPosId")
    public String adPosId;

    @SerializedName("showInfo")
    public ShowInfo showInfo;

    @SerializedName("aivbInfo")
    public AivbInfo aivbInfo;

    @SerializedName("topicInfo")
    public TopicInfo topicInfo;

    /**
     * Habit data for a tile: play count, play time and cycle as strings, and begin and end words.
     */
    public class HabitInfo {
        @SerializedName("playNum")
        public int playNum;
        @SerializedName("playTime")
        public String playTime;
        @SerializedName("playCycle")
        public String playCycle;
        @SerializedName("beginWords")
        public String beginWords;
        @SerializedName("endWords")
        public String endWords;

    }

    /**
     * Inner class extending BaseBean, so it is Serializable and gets the provider helpers; it adds
     * only an int type.
     */
    public class TopicInfo extends BaseBean {
        @SerializedName("type")
        public int type;
    }

    /**
     * aivbInfo must be non-null, since both branches read providerId from it. With the
     * PROVIDER_MIGI provider the source id string is split. Otherwise the tile's own numeric id is
     * split in decimal form, so id 123 becomes "123".
     */
    @Override
    public List<CtrCmd> getCtrlCmd() {
        if (TypeCode.PROVIDER_MIGI.equals(aivbInfo.providerId)) {
            return CmdUtil.splitMusicID(aivbInfo.sourceId, getProvider(aivbInfo.providerId, typeCode));
        } else {
            // id + "" makes the decimal string of the long id, which becomes the value handed to
            // splitMusicID.
            return CmdUtil.splitMusicID(id + "", getProvider(aivbInfo.providerId, typeCode));
        }
    }
}

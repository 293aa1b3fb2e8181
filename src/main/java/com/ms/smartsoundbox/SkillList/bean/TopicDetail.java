/*
 * Gson maps a response carrying resultCode, type and a topicInfos list of Topic records onto this
 * serializable holder.
 */
package com.ms.smartsoundbox.SkillList.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TopicDetail implements Serializable{

    @SerializedName("resultCode")
    public int resultCode;
    @SerializedName("type")
    public int type;
    @SerializedName("topicInfos")
    public List<Topic> topicInfos;

}

/*
 * Gson fills these fields from an activityInfo object: an icon, auth and description strings, an
 * arousal method string and a list of voice example phrases. Extending BaseBean makes it
 * Serializable and gives it the provider and source-type helpers.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description 操作依据信息
 */
public class ActivityInfo extends BaseBean {

    @SerializedName("abilityIcon")
    public String abilityIcon;

    @SerializedName("activityAuth")
    public String activityAuth;

    @SerializedName("activityDesc")
    public String activityDesc;

    @SerializedName("arousalAtyMethod")
    public String arousalAtyMethod;

    @SerializedName("voiceExamples")
    public List<String> voiceExamples;

}

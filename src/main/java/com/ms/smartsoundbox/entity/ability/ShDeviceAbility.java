/*
 * Gson model for one device ability: a numeric id, a name, an icon, and static and dynamic lists
 * of voice example phrases.
 */
package com.ms.smartsoundbox.entity.ability;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShDeviceAbility {
    /**
     * Format pattern with a single %s, so String.format(NICK_NAME_REPLACE, "x") yields "[x]".
     */
    public static final String NICK_NAME_REPLACE = "[%s]";

    @SerializedName("abilityId")
    public long abilityId;

    @SerializedName("abilityName")
    public String abilityName;

    @SerializedName("abilityIcon")
    public String abilityIcon;

    @SerializedName("voiceExamples")
    public List<String> voiceExamples;

    /**
     * SerializedName fixes the JSON key, so the Java name can be spelled differently from it.
     */
    @SerializedName("dynamicsVoiceExamples")
    public List<String> dynamicsVoiceExanmples;

    @Override
    public String toString() {
        return " voiceExamples: " + voiceExamples + " dynamicsVoiceExanmples: " + dynamicsVoiceExanmples;
    }
}

/*
 * Device state snapshot read from JSON, whose identity for equals and hashCode rests on the nested
 * Status alone; template version, device id, category and type never take part.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk.reply.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseStates implements Serializable {
    private static final long serialVersionUID = 5634908265995287382L;

    @Override
    public String toString() {
        return "templateVersion: " + templateVersion + " status: " + status;
    }

    /**
     * Delegates to Status.equals, which compares online status only, so two states that are both
     * online, one powered on and one off, are equal.
     */
    @Override
    public boolean equals(Object o) {
        if( o == null || ! (o instanceof BaseStates))
            return false;

        BaseStates other = (BaseStates) o;

        if(status == null && other.status == null)
            return true;
        else if(status != null && status.equals(other.status))
            return true;
        else
            return false;

    }

    /**
     * Uses the Status hash, which is the online status hash, keeping it in step with equals.
     */
    @Override
    public int hashCode() {
        return status == null ? 0 : status.hashCode();
    }

    @SerializedName("templateVersion")
    public String templateVersion;
    @SerializedName("devId")
    public String devId;
    @SerializedName("devCategory")
    public String devCategory;
    @SerializedName("devType")
    public String devType;
    @SerializedName("status")
    public Status status;
}

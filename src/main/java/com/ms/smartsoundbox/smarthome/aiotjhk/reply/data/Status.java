/*
 * Power and online status strings of a device, compared by online status only.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk.reply.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Status implements Serializable {
    private static final long serialVersionUID = -2100233101151251650L;

    /**
     * Matches on onlineStatus alone, so a change in power state does not affect equality;
     * BaseStates relies on this for its own equals.
     */
    @Override
    public boolean equals(Object o) {
        if( o == null || ! (o instanceof Status))
            return false;

        Status other = (Status) o;

        if(onlineStatus != null && onlineStatus.equals(other.onlineStatus))
            return true;
        else
            return false;

    }

    /**
     * Hashes onlineStatus, or returns 0 when it is null, in step with equals.
     */
    @Override
    public int hashCode() {
        return onlineStatus == null ? 0 : onlineStatus.hashCode();
    }

    @SerializedName("powerStatus")
    public String powerStatus;
    @SerializedName("onlineStatus")
    public String onlineStatus;
}

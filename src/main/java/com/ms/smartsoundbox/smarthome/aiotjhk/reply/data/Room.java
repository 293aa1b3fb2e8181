/*
 * Room a device belongs to, with id, name and description.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk.reply.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Room implements Serializable {
    private static final long serialVersionUID = -7881293804829529362L;

    /**
     * Two rooms are equal when their ids match; name and description are ignored, so rooms with
     * the same id but different names compare equal.
     */
    @Override
    public boolean equals(Object o) {

        if( o == null || ! (o instanceof Room))
            return false;

        Room other = (Room) o;

        if(id.equals(other.id))
            return true;
        else
            return false;

    }
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
}

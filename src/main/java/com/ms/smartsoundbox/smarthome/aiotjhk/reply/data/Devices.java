/*
 * One device entry from JSON: partner, display name, room, function list, state snapshot and
 * assorted flags. Nested objects are the other types in this package, so a device carries its
 * Partner, Room, Name, BaseStates and Functions list as parsed objects, while status, type and
 * flags remain strings or boxed booleans.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk.reply.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Devices implements Serializable {
    private static final long serialVersionUID = 6127162110642740L;
    /**
     * Constants named for the virtual flag, added state and success status; no code here reads
     * them.
     */
    public static final String IS_VIRTUAL_DEVICE = "1";
    public static final String DID_ADDED = "added";
    public static final String UN_ADDED = "unadded";
    public static final String STATUS_SUCCESS = "SUCCESS";

    /**
     * Prints only partner, name and functions; id, room, states and the other fields are left out.
     */
    @Override
    public String toString() {
        return "partner: " + partner + " name: " + name + " functions: " + functions;
    }

    @SerializedName("partner")
    public Partner partner;

    @SerializedName("name")
    public Name name;

    @SerializedName("functions")
    public List<Functions> functions;

    @SerializedName("id")
    public String id;
    @SerializedName("room")
    public Room room;
    @SerializedName("description")
    public String description;
    @SerializedName("gatewayName")
    public String gatewayName;
    @SerializedName("type")
    public String type;

    @SerializedName("states")
    public BaseStates states;
    @SerializedName("status")
    public String status;
    @SerializedName("virtualDeviceFlag")
    public String virtualDeviceFlag;

    @SerializedName("smallIcon")
    public String smallIcon;
    /**
     * Boxed Boolean, so the field stays null when the key is absent rather than defaulting to
     * false.
     */
    @SerializedName("retrieveState")
    public Boolean retrieveState;
    @SerializedName("reportState")
    public Boolean reportState;

}

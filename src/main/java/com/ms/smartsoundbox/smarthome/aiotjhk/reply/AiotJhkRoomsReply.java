/*
 * Gson-mapped reply whose payload carries the rooms array as a list of room objects, plus the
 * shared BasePayload fields.
 */
package com.ms.smartsoundbox.smarthome.aiotjhk.reply;

import com.google.gson.annotations.SerializedName;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.BasePayload;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Header;
import com.ms.smartsoundbox.smarthome.aiotjhk.reply.data.Room;

import java.util.ArrayList;

public class AiotJhkRoomsReply {

    public final static String RET_STATUS_SUCCESS = "SUCCESS";

    @SerializedName("header")
    public Header header;
    @SerializedName("payload")
    public RoomsPayload payload;

    public class RoomsPayload extends BasePayload {
        /**
         * Room equality compares ids only, so list lookups such as contains or indexOf match on id
         * alone.
         */
        @SerializedName("rooms")
        public ArrayList<Room> rooms;
    }
}

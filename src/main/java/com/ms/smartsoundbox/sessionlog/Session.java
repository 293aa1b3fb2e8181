/*
 * Gson model of a conversation log reply: a code, a count and a list of dialogue entries, each
 * with the spoken utterance, the reply text, a timestamp, a title, an id and up to a list of
 * songs.
 */
package com.ms.smartsoundbox.sessionlog;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Session {

    @SerializedName("code")
    public int code;
    @SerializedName("count")
    public int count;
    @SerializedName("diallist")
    public List<Dial> diallist;

    public class Dial {
        @SerializedName("list")
        public List<Song> list;
        @SerializedName("uttrance")
        public String uttrance;
        @SerializedName("response")
        public String response;
        /**
         * Milliseconds since the epoch; SessionAdapter compares these values to group entries and
         * formats them as labels.
         */
        @SerializedName("time")
        public long time;
        @SerializedName("title")
        public String title;
        /**
         * SessionAdapter uses this as the key that marks whether an entry shows its time header,
         * so equal ids share one mark.
         */
        @SerializedName("dialid")
        public String dialid;

        public class Song {
            @SerializedName("title")
            public String title;
            @SerializedName("singer")
            public String singer;
        }
    }

}

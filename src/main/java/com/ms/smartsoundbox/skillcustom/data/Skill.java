/*
 * Describes one custom voice skill as a Gson-mapped tree: a header naming it, an input list of
 * phrases a user says, and a payload list of actions the skill carries out, each ordered by idx.
 * Every class is Serializable, so the whole tree can travel inside a Bundle between the
 * skill-editing fragments. Field initializers give a freshly built Skill a non-null header,
 * payload and input, each with an empty list.
 */
package com.ms.smartsoundbox.skillcustom.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Skill implements Serializable {
    @SerializedName("header")
    public Header header = new Header();

    @SerializedName("payload")
    public Payload payload = new Payload();

    @SerializedName("input")
    public Input input = new Input();

    public static class Header implements Serializable {
        @SerializedName("skillName")
        public String skillName;

        @SerializedName("reference")
        public String reference;

        @SerializedName("type")
        public int type;
    }

    public static class Payload implements Serializable {
        @SerializedName("data")
        public List<Data> data = new ArrayList<>();

        public static class Data implements Serializable {

            /**
             * Entries built this way start with cmd set to the broadcast default below, and with
             * no params, location or record_id.
             */
            public Data(String type, int idx, String content) {
                this.type = type;
                this.idx = idx;
                this.content = content;
            }

            @SerializedName("type")
            public String type;

            @SerializedName("idx")
            public int idx;

            @SerializedName("content")
            public String content;

            /**
             * Default command carried by every payload entry unless a caller overwrites it.
             */
            @SerializedName("cmd")
            public String cmd = "connerctor.device.function.BROADCAST";

            @SerializedName("params")
            public Params params;

            /**
             * Optional place and date arguments for an action; they stay null when the action
             * needs none.
             */
            public static class Params implements Serializable {

                public Params(String province, String city, String date) {
                    this.province = province;
                    this.city = city;
                    this.date = date;
                }
                @SerializedName("province")
                public String province;

                @SerializedName("city")
                public String city;

                @SerializedName(value = "date")
                public String date;
            }

            @SerializedName("location")
            public String location;

            @SerializedName("record_id")
            public String record_id;
        }
    }

    public static class Input implements Serializable {
        @SerializedName("data")
        public List<Data> data = new ArrayList<>();

        public static class Data implements Serializable {

            /**
             * idx orders the phrase among its siblings; the skill chooser creates the first one
             * with idx 1.
             */
            public Data(int idx, String content) {
                this.idx = idx;
                this.content = content;
            }

            @SerializedName("idx")
            public int idx;

            @SerializedName("content")
            public String content;
        }
    }
}

/*
 * Gson-mapped relation response: a code and message as strings, plus a list of Info records.
 */
package com.ms.smartsoundbox.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Relation {

    @SerializedName("code")
    public String code;
    @SerializedName("message")
    public String message;
    @SerializedName("info")
    public List<Info> info;

    /**
     * Static nested class, so an Info can be created without an outer Relation, unlike the inner
     * classes used by the other entities. Its relationType and sex fields are plain ints taken as
     * sent.
     */
    public static class Info {

        @SerializedName("avatar")
        public String avatar;
        @SerializedName("birthday")
        public String birthday;
        @SerializedName("customerId")
        public int customerId;
        @SerializedName("id")
        public int id;
        @SerializedName("name")
        public String name;
        @SerializedName("relationType")
        public int relationType;
        @SerializedName("sex")
        public int sex;

    }
}

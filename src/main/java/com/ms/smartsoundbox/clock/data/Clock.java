/*
 * Describes one alarm as sent to and read back from the cloud. Gson maps each field to the JSON
 * key in its annotation, and Serializable lets the alarm travel inside a Bundle as the passback of
 * a ClockResult. Each setter assigns and returns the same object so calls can be chained. setDays
 * derives both repeat and the weekday bitmask, and setTones fills the tone name, id and URL
 * together. Unset fields keep their defaults: type 0, play count 9, volume 20.
 */
package com.ms.smartsoundbox.clock.data;

import android.widget.Button;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Map;

/**
 * 闹钟 bean
 */
public class Clock implements Serializable {

    @SerializedName("id")
    public String id;   //闹钟id
    @SerializedName("type")
    public int type = 0;
    /**
     * Hour of day; the list adapter shows it modulo 24, so a stored 24 displays as 00.
     */
    @SerializedName("hour")
    public int hour;
    @SerializedName("minute")
    public int minute;
    @SerializedName("year")
    public int year;
    /**
     * Month is 1-based: the adapter subtracts 1 before handing it to Calendar.
     */
    @SerializedName("month")
    public int month;
    @SerializedName("day")
    public int day;
    @SerializedName("enabled")
    public int enabled;  //是否开启闹钟
    @SerializedName("name")
    public String name; //闹钟名称
    @SerializedName("repeat")
    public int repeat;//闹钟重复
    /**
     * Weekday bitmask; bit 0 is the first weekday in the adapter's label table and bit 6 the
     * seventh, so 127 means every day.
     */
    @SerializedName("days")
    public int days;
    @SerializedName("tones")
    public String tones;  //铃声名
    @SerializedName("tonesUrl")
    public String tonesUrl;//音乐url
    @SerializedName("tonesId")
    public long tonesId;  //铃声id
    @SerializedName("text")
    public String text;    //文本消息
    @SerializedName("clockType")
    public int clockType; //闹钟播放类型
    @SerializedName("number")
    public int number = 9;//闹钟播放次数
    @SerializedName("volume")
    public int volume = 20;//闹钟播放音量
    @SerializedName("newsName")
    public String newsName;  //新闻名称

    public Clock() {
    }


    /**
     * 按选中的星期计算重复位，无选中时为不重复
     */
    public Clock setDays(Map<Integer, Button> data) {
        int d = 0;
        // Index k of this table is the bit for weekday key k, and index 0 adds nothing; keys must
        // be 0 to 7 or the lookup throws. Example: keys 1 to 5 give 1+2+4+8+16 = 31.
        int[] day = new int[]{0, 1, 2, 4, 8, 16, 32, 64};
        if (data != null && !data.isEmpty()) {
            // repeat becomes 1 for any non-empty map, even one holding only key 0, which leaves
            // days at 0.
            repeat = 1;
            for (Integer changeDay : data.keySet()) {
                d += day[changeDay];
            }
            this.days = d;
        } else {
            repeat = 0;
            this.days = 0;

        }

        return this;
    }

    public Clock setType(int type) {
        this.type = type;
        return this;
    }

    public Clock setHour(int hour) {
        this.hour = hour;
        return this;
    }

    public Clock setEnabled(int enabled) {
        this.enabled = enabled;
        return this;
    }

    public Clock setMinute(int minute) {
        this.minute = minute;
        return this;
    }

    public Clock setName(String name) {
        this.name = name;
        return this;
    }

    public Clock setYear(int year) {
        this.year = year;
        return this;
    }

    public Clock setMonth(int month) {
        this.month = month;
        return this;
    }

    public Clock setDay(int day) {
        this.day = day;
        return this;
    }

    public Clock setText(String text) {
        this.text = text;
        return this;
    }

    public Clock setClockType(int type) {
        this.clockType = type;
        return this;
    }

    public Clock setNumber(int number) {
        this.number = number;
        return this;
    }

    public Clock setVolume(int volume) {
        this.volume = volume;
        return this;
    }

    public Clock setTones(Tones tones) {
        // With no tone chosen, the default tone name is stored with id 0 and an empty URL.
        if (tones == null) {
            this.tones = "默认铃声";
            this.tonesId = 0;
            this.tonesUrl = "";
        } else {
            this.tones = tones.getName();
            this.tonesId = tones.getId();
            this.tonesUrl = tones.getUrl();
        }

        return this;
    }

    public Clock setNews(String newsName) {
        this.newsName = newsName;
        return this;
    }
}

// Stand-in for com.kookong.sdk.bean.Channel (Kookong IR remote SDK bean, not served).
package com.kookong.sdk.bean;

/** A TV channel at a number in an operator's line-up. */
public class Channel {
    private int num;
    private String name;
    private int cid;
    private String ctryId;
    private int hd;
    private int category;

    public int getNum() {
        return num;
    }

    public String getName() {
        return name;
    }

    public int getCid() {
        return cid;
    }

    public String getCtryId() {
        return ctryId;
    }

    public int getHd() {
        return hd;
    }

    public int getCategory() {
        return category;
    }
}

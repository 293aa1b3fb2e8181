package com.zalmevik.hiphone.webappbase.bean;

/** Play parameters of a partner app (play url, hd flag). */
public class PartnerPlayParam {
    private String play_url;
    private int hd;

    public String getPlay_url() { return play_url; }
    public int getHd() { return hd; }
}

package com.zalmevik.hiphone.webappbase.bean;

/** Title of a video with its try-watch flag. */
public class TitleBean {
    private String title;
    private boolean tryWatch;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public boolean isTryWatch() { return tryWatch; }
    public void setTryWatch(boolean tryWatch) { this.tryWatch = tryWatch; }
}

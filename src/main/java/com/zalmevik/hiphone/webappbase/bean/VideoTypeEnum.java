package com.zalmevik.hiphone.webappbase.bean;

/** How a video is played; the ordinal is the videoType the page passes over the JS bridge. */
public enum VideoTypeEnum {
    EDU, WASU, REAL_URL, START_APP
}

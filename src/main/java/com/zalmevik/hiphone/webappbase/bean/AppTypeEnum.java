package com.zalmevik.hiphone.webappbase.bean;

/**
 * Kind of H5 page the container shows; the ordinal crosses the JS bridge and the
 * "account_type" extra.
 */
public enum AppTypeEnum {
    EDU, VOD, SHOP, SEARCH, SMARTJU, ACCOUNT_LOGINED, ACCOUNT_ANONYMOUS
}

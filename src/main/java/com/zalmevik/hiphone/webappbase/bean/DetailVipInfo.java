/*
 * Empty type with no fields or methods, so it carries no data.
 */
package com.zalmevik.hiphone.webappbase.bean;

public class DetailVipInfo {
}

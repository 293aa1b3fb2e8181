/*
 * Adds two public int fields, size and SHOW_TYPE, to BaseData.
 */
package com.ms.smartsoundbox.music.bean;

public class Data extends BaseData {
    public int size;
    public int SHOW_TYPE;

}

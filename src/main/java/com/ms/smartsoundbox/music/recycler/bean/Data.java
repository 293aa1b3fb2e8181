/*
 * Data entry that holds a show type and a size, plus BaseData's inherited list.
 */
package com.ms.smartsoundbox.music.recycler.bean;

public class Data extends BaseData {
    public int SHOW_TYPE;
    public int size;
}

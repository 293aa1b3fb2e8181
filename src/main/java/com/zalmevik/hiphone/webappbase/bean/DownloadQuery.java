package com.zalmevik.hiphone.webappbase.bean;

import java.util.List;

/** Answer of the download query: per media id its channels and a reason code (1002 = taken down). */
public class DownloadQuery {
    public List<Data> data;

    public static class Data {
        public String media_id;
        public List<Integer> channel_ids;
        public int reason;
    }
}

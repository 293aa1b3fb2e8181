/*
 * Holds the details of one media item and its video list. It carries the poster url, fee and
 * limited-free flags, the limited-free end time, vendor fields, the related app's name and
 * package, three counts and two download times. Only id, title, videos, the poster url and the two
 * download times have setters; the other fields are read-only here.
 */
package com.zalmevik.hiphone.webappbase.bean;

import java.util.List;

/** Details page of a media (course/album) with its videos, as the H5 page hands it over. */
public class DetailsPage {
    private String id;
    private String title;
    private List<Videos> videos;
    private String image_post_url;
    private int is_fee;
    private int is_limitFree;
    private long limitFreeEndTime;
    private int vender_online;
    private int vender_id;
    private Vender[] mobile_vender_list;
    private String app_name;
    private String app_package_name;
    private int current;
    private int video_total;
    private int total;
    private long downloadCreateTime;
    private long downloadEndTime;

    /**
     * Entry of mobile_vender_list; only the vendor name is kept.
     */
    public static class Vender {
        private String vender_name;

        public String getVender_name() { return vender_name; }
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public List<Videos> getVideos() { return videos; }
    public void setVideos(List<Videos> videos) { this.videos = videos; }
    public String getImage_post_url() { return image_post_url; }
    public void setImage_post_url(String image_post_url) { this.image_post_url = image_post_url; }
    public int getIs_fee() { return is_fee; }
    public int getIs_limitFree() { return is_limitFree; }
    public long getLimitFreeEndTime() { return limitFreeEndTime; }
    public int getVender_online() { return vender_online; }
    public int getVender_id() { return vender_id; }
    public Vender[] getMobile_vender_list() { return mobile_vender_list; }
    public String getApp_name() { return app_name; }
    public String getApp_package_name() { return app_package_name; }
    public int getCurrent() { return current; }
    public int getVideo_total() { return video_total; }
    public int getTotal() { return total; }
    public void setDonwnloadCreateTime(long time) { this.downloadCreateTime = time; }
    public long getDownloadCreateTime() { return downloadCreateTime; }
    public long getDownloadEndTime() { return downloadEndTime; }
    /**
     * Takes a boxed Long so that null can be passed; null is stored as 0.
     */
    public void setDownloadEndTime(Long downloadEndTime) { this.downloadEndTime = downloadEndTime == null ? 0 : downloadEndTime; }
}

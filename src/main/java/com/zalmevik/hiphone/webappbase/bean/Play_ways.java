/*
 * Carries one quality option of a video: its play url and parameter, a quality number, fee fields
 * and file size. Only the url and the quality have setters. Its natural order is by quality.
 */
package com.zalmevik.hiphone.webappbase.bean;

/** One play way (quality) of a video; sorted by quality. */
public class Play_ways implements Comparable<Play_ways> {
    private String video_play_url;
    private String video_play_param;
    private int video_quality;
    private int fee;
    private int feeSeconds;
    private long file_size;

    public String getVideo_play_url() { return video_play_url; }
    public void setVideo_play_url(String video_play_url) { this.video_play_url = video_play_url; }
    public int getVideo_quality() { return video_quality; }
    public void setVideo_quality(int video_quality) { this.video_quality = video_quality; }
    public String getVideo_play_param() { return video_play_param; }
    public int getFee() { return fee; }
    public int getFeeSeconds() { return feeSeconds; }
    public long getFile_size() { return file_size; }

    @Override
    public int compareTo(Play_ways o) {
        // Sorts ascending by quality: 2 against 5 gives -3, so quality 2 comes first, and equal
        // qualities give 0.
        return video_quality - o.video_quality;
    }
}

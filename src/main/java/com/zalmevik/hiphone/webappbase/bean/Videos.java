/*
 * Describes one episode as parsed from the details data, plus runtime-only links: the chosen play
 * way, a resolved play Uri and its download task. Episodes sort by their index. Each one carries
 * its quality options as Play_ways, so a caller can pick one and store it as the current play way.
 */
package com.zalmevik.hiphone.webappbase.bean;

import android.net.Uri;

import com.zalmevik.hitv.download.bean.DownloadTask;

/** One video (episode) of a details page; sorted by its index. */
public class Videos implements Comparable<Videos> {
    private int db_id;
    private String video_id;
    private String media_id;
    private String media_title;
    private String title;
    private String mediaImg;
    private long videoSize;
    private String realPlayUrl;
    /**
     * Transient, like currentPlayWays and downloadTask. Java serialization, and any serializer
     * that honours transient, skips it, so after a round trip it is null and must be set again.
     */
    private transient Uri realPlayUri;
    /**
     * These are the quality options. Play_ways sorts by quality, so Arrays.sort on this array puts
     * the lowest quality first; nothing here keeps the array sorted or non-null.
     */
    private Play_ways[] play_ways;
    private transient Play_ways currentPlayWays;
    private int video_index;
    private PartnerPlayParam[] android_play_url;
    private int head_length;
    private int tail_length;
    private int time_length;
    private int is_qiyi;
    private String series;
    private String video_md5;
    private transient DownloadTask downloadTask;

    public int getDb_id() { return db_id; }
    public void setDb_id(int db_id) { this.db_id = db_id; }
    public String getVideo_id() { return video_id; }
    public void setVideo_id(String video_id) { this.video_id = video_id; }
    public String getMedia_id() { return media_id; }
    public void setMedia_id(String media_id) { this.media_id = media_id; }
    public String getMedia_title() { return media_title; }
    public void setMedia_title(String media_title) { this.media_title = media_title; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getMediaImg() { return mediaImg; }
    public void setMediaImg(String mediaImg) { this.mediaImg = mediaImg; }
    public long getVideoSize() { return videoSize; }
    public void setVideoSize(long videoSize) { this.videoSize = videoSize; }
    public String getRealPlayUrl() { return realPlayUrl; }
    public void setRealPlayUrl(String realPlayUrl) { this.realPlayUrl = realPlayUrl; }
    public Uri getRealPlayUri() { return realPlayUri; }
    public void setRealPlayUri(Uri realPlayUri) { this.realPlayUri = realPlayUri; }
    public Play_ways[] getPlay_ways() { return play_ways; }
    public void setPlay_ways(Play_ways[] play_ways) { this.play_ways = play_ways; }
    public Play_ways getCurrentPlayWays() { return currentPlayWays; }
    public void setCurrentPlayWays(Play_ways currentPlayWays) { this.currentPlayWays = currentPlayWays; }
    public int getVideo_index() { return video_index; }
    public void setVideo_index(int video_index) { this.video_index = video_index; }
    public PartnerPlayParam[] getAndroid_play_url() { return android_play_url; }
    public int getHead_length() { return head_length; }
    public int getTail_length() { return tail_length; }
    public int getTime_length() { return time_length; }
    /**
     * True only for the value 1; 0, an unset field or any other number gives false.
     */
    public boolean isQiyi() { return is_qiyi == 1; }
    public String getSeries() { return series; }
    public String getVideo_md5() { return video_md5; }
    public DownloadTask getDownloadTask() { return downloadTask; }
    public void setDownloadTask(DownloadTask downloadTask) { this.downloadTask = downloadTask; }

    @Override
    public int compareTo(Videos o) {
        // Sorts ascending by episode index: 3 against 7 gives -4, so episode 3 comes first.
        return video_index - o.video_index;
    }
}

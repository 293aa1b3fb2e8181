/*
 * Callback interface through which a list of song items is delivered, or a receive error is
 * reported.
 */
package com.ms.smartsoundbox.music.qq;

import com.ms.smartsoundbox.music.qq.response.qqserver.musicinfo.listItem;

import java.util.List;

public interface QQSongListDataListener {
    void didReceiveSonglist(List<listItem> songslist);
    void didReceiveError();
}

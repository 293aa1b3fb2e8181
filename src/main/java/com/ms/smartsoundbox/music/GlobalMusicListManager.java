/*
 * Process-wide singleton that caches song metadata by song id and keeps the latest global playlist
 * for each content provider. Song lists from server queries and from H5 payloads become
 * localManageSongItem entries in one map. Status pushes passed to refreshMusicList replace the
 * playlist stored for MIGU or QQ. Both static maps are created inside getInstance, so every
 * instance method must be reached through getInstance.
 */
package com.ms.smartsoundbox.music;

import com.ms.smartsoundbox.cloud.data.DataUtil;
import com.ms.smartsoundbox.music.qq.ddSdkProxyData.payload.h5SongItem;
import com.ms.smartsoundbox.music.qq.localManageSongItem;
import com.ms.smartsoundbox.music.qq.response.qqserver.musicinfo.listItem;
import com.ms.smartsoundbox.music.qq.response.qqserver.musicinfo.songItem;
import com.ms.smartsoundbox.utils.CmdUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 存储全局播放列表
 *
 */
public class GlobalMusicListManager {
    /**
     * Latest playlist per provider: a MIGUMusicPushObj for MIGU, and a List of listItem for QQ.
     */
    private static ConcurrentHashMap<CmdUtil.SOURCE_PROVIDER, Object> mGlobalMusicListMap;
    /**
     * ConcurrentHashMap rejects null keys and values, so an item with a null song id throws on
     * put.
     */
    private static ConcurrentHashMap<String, localManageSongItem> mSongInfos; //key值为songid
    private static volatile GlobalMusicListManager mInstance = null;
    private static final byte[] LOCKER1 = new byte[0];

    /**
     * A later entry overwrites an earlier one with the same songId, and items without a songItem
     * are skipped. The image URL is the first image source's imgurl, or null when the image, its
     * sources or that first source is missing.
     */
    public synchronized void saveSongInfoDetail(List<listItem> subSonglist, boolean bDataQuery) {
        if (null == subSonglist || subSonglist.size() < 1) {
            return;
        }

        for (int i=0; i<subSonglist.size(); ++i) {
            listItem item = subSonglist.get(i);
            songItem songitem = item.songItem;
            String imgurl = null;
            if (null != item.image
                    && null != item.image.sources
                    && item.image.sources.size() >= 1
                    && null != item.image.sources.get(0)) {
                imgurl = item.image.sources.get(0).imgurl;
            }
            if (null != songitem) {
                localManageSongItem localManageSongItemLst = new localManageSongItem(songitem.songId, songitem.song, songitem.singer, imgurl, (bDataQuery)?true:false);
                mSongInfos.put(songitem.songId, localManageSongItemLst);
            }
        }
    }

    /**
     * Fills the same cache as saveSongInfoDetail, but H5 items carry no image, so the URL is null
     * and the boolean argument is always true.
     */
    public synchronized void saveSongInfoH5(List<h5SongItem> h5SongInfoList) {
        if (null == h5SongInfoList || h5SongInfoList.size() < 1) {
            return;
        }

        for (int i=0; i<h5SongInfoList.size(); ++i) {
            h5SongItem item = h5SongInfoList.get(i);
            localManageSongItem localManageSongItemLst = new localManageSongItem(item.sSongId, item.sSongName, item.sSingerName,
                                                                                    null, true);
            mSongInfos.put(item.sSongId, localManageSongItemLst);
        }
    }


    public synchronized localManageSongItem getCacheSongInfo(String songid) {
        if (null != mSongInfos) {
            localManageSongItem item = mSongInfos.get(songid);
            return item;
        }
        return null;
    }

    /**
     * Runs two independent checks, and both require status_type 2. Any provider other than 50007
     * with content id type 2 or 3 stores the MIGU push object. Provider 50007 with content id type
     * 3 stores a QQ list. Input matching neither check leaves the stored lists unchanged.
     */
    public synchronized void refreshMusicList(DataUtil.variableObj data) {
        if (data.status_type == 2 && data.content_provider != 50007
                && (data.content_id_type == 2 || data.content_id_type == 3)
                && data.content instanceof DataUtil.MIGUMusicPushObj){
            DataUtil.MIGUMusicPushObj obj = (DataUtil.MIGUMusicPushObj)data.content;
            // A push whose content holds one element or fewer is ignored, so any earlier MIGU list
            // is kept.
            if (obj.content instanceof List && ((ArrayList)obj.content).size() > 1) {
                mGlobalMusicListMap.put(CmdUtil.SOURCE_PROVIDER.MIGU, obj);
            }
        }

        if (data.status_type == 2 && data.content_provider == 50007
                && data.content_id_type == 3
                && data.content instanceof List) {
            List<listItem> lst = (ArrayList) data.content;
            // Example: a list of 3 items stores a copy holding items 2 and 3, while a list of 1
            // stores nothing. Working on a copy leaves the caller's list unchanged.
            if (lst.size() > 1) {
                List<listItem> realList = new ArrayList<>();
                realList.addAll(lst);
                realList.remove(0);
                if (lst.size() >= 1) {
                    mGlobalMusicListMap.put(CmdUtil.SOURCE_PROVIDER.QQ, realList);//列表中的第一首歌不算全局列表，忽略使用
                }
            }
        }
    }

    public Object getMusicList(CmdUtil.SOURCE_PROVIDER provider) {
        return mGlobalMusicListMap.get(provider);
    }

    /**
     * Clears only the playlists; the cached song infos remain.
     */
    public void clean() {
        mGlobalMusicListMap.clear();
    }

    public static GlobalMusicListManager getInstance() {
        // Double-checked locking on LOCKER1 with a volatile instance creates the maps and the
        // instance once, even when several threads reach this point together.
        if( mInstance == null ) {
            synchronized (LOCKER1) {
                if( mInstance == null ) {
                    mGlobalMusicListMap = new ConcurrentHashMap<>();
                    mSongInfos = new ConcurrentHashMap<>();
                    mInstance = new GlobalMusicListManager();
                }
            }
        }
        return mInstance;
    }
}

/*
 * Looks up QQ music song details, checking the cache first. getMultiSongDetail runs loadSongs on
 * the shared thread pool and posts the outcome back to the main looper. loadSongs asks
 * QQMusicListUtil only for the ids missing from the GlobalMusicListManager cache, or for every id
 * when refreshing. It turns each reply into a listItem, saves playable and refused songs
 * separately, then reads every requested id back from the cache.
 */
package com.ms.smartsoundbox.music.qq;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ms.smartsoundbox.music.GlobalMusicListManager;
import com.ms.smartsoundbox.music.QQMusicListUtil;
import com.ms.smartsoundbox.music.qq.response.QQMergeInfo;
import com.ms.smartsoundbox.music.qq.response.qqserver.musicinfo.image;
import com.ms.smartsoundbox.music.qq.response.qqserver.musicinfo.listItem;
import com.ms.smartsoundbox.music.qq.response.qqserver.musicinfo.songItem;
import com.ms.smartsoundbox.music.qq.response.qqserver.musicinfo.url;
import com.ms.smartsoundbox.threadpool.ThreadPoolFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Resolves QQ music song ids to name, cover and playability (through QQMusicListUtil) and keeps
 * them in the GlobalMusicListManager song cache. Results are delivered on the main thread.
 */
public class QQContentUtil {
    private static QQContentUtil mInstance;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Lazily created singleton shared across the process; the context argument is not stored.
     */
    public static synchronized QQContentUtil getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new QQContentUtil();
        }
        return mInstance;
    }

    /**
     * @param refresh true asks the server for every id; false serves ids already cached.
     */
    public void getMultiSongDetail(final List<String> songIds, final QQDetailListsListener listener, final boolean refresh) {
        ThreadPoolFactory.getPool().execute(new Runnable() {
            @Override
            public void run() {
                final List<localManageSongItem> result = loadSongs(songIds, refresh);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null result means no ids were given or the server lookup failed, so
                        // the listener gets an error; an empty list still counts as a successful
                        // load.
                        if (result == null) {
                            listener.didReceivedErr();
                        } else {
                            listener.didLoadList(result);
                        }
                    }
                });
            }
        });
    }

    private List<localManageSongItem> loadSongs(List<String> songIds, boolean refresh) {
        if (songIds == null || songIds.isEmpty()) return null;
        GlobalMusicListManager cache = GlobalMusicListManager.getInstance();
        List<String> missing = new ArrayList<>();
        // Example: for ids [a, b] with only a cached, refresh false requests just b, while refresh
        // true requests both.
        for (String id : songIds) {
            if (refresh || cache.getCacheSongInfo(id) == null) missing.add(id);
        }
        if (!missing.isEmpty()) {
            List<QQMergeInfo> infos = QQMusicListUtil.getInstance().getMusicInfoListBySongIds(missing);
            // A failed lookup aborts the whole call, even for ids that are already cached.
            if (infos == null) return null;
            List<listItem> playable = new ArrayList<>();
            List<listItem> notPlayable = new ArrayList<>();
            for (QQMergeInfo info : infos) {
                listItem item = new listItem();
                item.songItem = new songItem();
                item.songItem.songId = info.songId;
                localManageSongItem known = cache.getCacheSongInfo(info.songId);
                item.songItem.song = known == null ? null : known.sSongName; // a refused song keeps the name and singer known
                item.songItem.singer = known == null ? null : known.sSingerName;
                item.image = new image();
                if (info.jhkInfo != null && info.jhkInfo.title != null) {
                    // With a limit of 2 the title is split only at the first " - ", so "A - B - C"
                    // gives song "A" and singer "B - C"; a title without the separator becomes the
                    // whole song name and keeps the cached singer.
                    String[] name = info.jhkInfo.title.split(" - ", 2); // the title reads "song - singer"
                    item.songItem.song = name[0];
                    item.songItem.singer = name.length == 2 ? name[1] : item.songItem.singer;
                    url cover = new url();
                    cover.imgurl = info.jhkInfo.coverUrl;
                    item.image.sources = Collections.singletonList(cover);
                }
                (info.jhkInfo != null && info.jhkInfo.title != null ? playable : notPlayable).add(item);
            }
            // A song counts as playable only when its info carries a title, and the boolean passed
            // to saveSongInfoDetail records that.
            cache.saveSongInfoDetail(playable, true);
            cache.saveSongInfoDetail(notPlayable, false);
        }
        List<localManageSongItem> result = new ArrayList<>();
        // The result keeps the caller's order and any duplicate ids, and leaves out ids still
        // absent from the cache, such as ids the server did not return.
        for (String id : songIds) {
            localManageSongItem item = cache.getCacheSongInfo(id);
            if (item != null) result.add(item);
        }
        return result;
    }
}

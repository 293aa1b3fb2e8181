/*
 * Filters the tiles of a collection result and, for music, checks each one with a music provider
 * before returning them through ScreenResult, always asynchronously for music that has provider
 * ids. One lazily created instance is shared. Content that is not music is returned unchanged.
 * When the sound box version is at least ver_qq_kukong, only QQ tiles are kept and all their ids
 * go out in one batch request. Otherwise only Migu tiles are kept, each id is requested on its
 * own, and the result is sent once every request has been counted. In both cases the kept tiles
 * are sorted by index before they are returned.
 */
package com.ms.smartsoundbox.collect;

import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.VersionConstants;
import com.ms.smartsoundbox.cloud.SmartHomeMgrJhl;
import com.ms.smartsoundbox.constant.TypeCode;
import com.ms.smartsoundbox.entity.Column;
import com.ms.smartsoundbox.entity.ColumnResult;
import com.ms.smartsoundbox.entity.Tile;
import com.ms.smartsoundbox.music.qq.QQContentUtil;
import com.ms.smartsoundbox.music.qq.QQDetailListsListener;
import com.ms.smartsoundbox.music.qq.localManageSongItem;
import com.ms.smartsoundbox.play.MiguContentUtil;
import com.ms.smartsoundbox.play.MiguDetailListener;
import com.ms.smartsoundbox.utils.CmdUtil;
import com.ms.smartsoundbox.utils.Logger;
import com.rich.czlylibary.bean.MusicInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 收藏桥接类
 */
public class CollceBuffer {
    public static final String TAG = "CollceBuffer";
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static CollceBuffer bufferr;

    private CollceBuffer() {
    }

    public static CollceBuffer getInstance() {
        if (bufferr == null) {
            bufferr = new CollceBuffer();
        }
        return bufferr;
    }

    /**
     * State of the latest music request; screenData resets both before starting one, and each
     * request's callbacks work on their own list and count.
     */
    private int mCountLoad = 0;
    private List<Tile> mListTiles;

    /**
     * The callback can receive null when the input is unusable, the original tiles for content
     * that is not music, or the filtered and sorted tiles for music; it can also receive error().
     */
    public void screenData(String contentType, ColumnResult result, ScreenResult screenResult) {
        // Only the first column is read. A null result, a non-zero resultCode or a missing first
        // column all end in runBack(null).
        if (result == null || result.resultCode != 0 || result.columns == null || result.columns.isEmpty() || result.columns.get(0) == null) {
            Logger.e(TAG, "collect screenData data");
            if (screenResult != null) {
                screenResult.runBack(null);
            }
            return;
        }
        final List<Tile> tiles = result.columns.get(0).tiles;

        if (tiles == null || tiles.isEmpty()) {
            Logger.e(TAG, "collect screenData tiles");
            if (screenResult != null) {
                screenResult.runBack(null);
            }
            return;
        }
        // A null or empty content type counts as not music, so its tiles are returned without any
        // provider lookup.
        if (contentType == null || contentType.isEmpty() || !contentType.equals(TypeCode.Content.MUSIC.getValue())) {
            Logger.e(TAG, "collect screenData contentType" + contentType + "<");
            if (screenResult != null) {
                screenResult.runBack(tiles);
            }
            return;
        }

        mCountLoad = 0;
        mListTiles = new ArrayList<>();
        final List<Tile> requestTiles = mListTiles;
        // A one-element array lets the anonymous callbacks update a count that belongs to this
        // call only.
        final int[] requestCount = {0};

        // Ids and tiles are added in pairs, so listMusicId.get(i) belongs to mListTiles.get(i);
        // the Migu loop depends on this.
        final List<String> listMusicId = new ArrayList<>();

        for (Tile tile : tiles) {
            if (tile == null || tile.aivbInfo == null) {
                continue;
            }
            // Tiles from the other provider are dropped. For example, on a version at or above
            // ver_qq_kukong a Migu tile is skipped, and on an older version a QQ tile is skipped.
            if (SmartHomeMgrJhl.getInstance(SmartBoxApplication.getAppContext()).getSoundBoxVersion() >= VersionConstants.ver_qq_kukong) {
                Logger.i(TAG, "QQ音乐版本");
                if (CmdUtil.SOURCE_PROVIDER.QQ.getStringValue().equals(tile.aivbInfo.providerId)) {
                    listMusicId.add(tile.aivbInfo.sourceId);
                    mListTiles.add(tile);
                }
            } else {
                Logger.i(TAG, "非QQ音乐版本");
                if (CmdUtil.SOURCE_PROVIDER.MIGU.getStringValue().equals(tile.aivbInfo.providerId)) {
                    listMusicId.add(tile.aivbInfo.sourceId);
                    mListTiles.add(tile);
                }

            }
        }

        // When no tile matched, the caller gets an empty list here. Both branches below send no
        // request, because each one checks that listMusicId is not empty.
        if (listMusicId.isEmpty() && screenResult != null) {
            screenResult.runBack(mListTiles);
        }
        if (SmartHomeMgrJhl.getInstance(SmartBoxApplication.getAppContext()).getSoundBoxVersion() >= VersionConstants.ver_qq_kukong) {

            if (!listMusicId.isEmpty()) {
                // The returned songs are only logged. Every kept tile is returned, sorted by
                // index, and a failed call reports error 1111 in place of any tiles.
                QQContentUtil.getInstance(SmartBoxApplication.getAppContext()).getMultiSongDetail(listMusicId, new QQDetailListsListener() {
                    @Override
                    public void didLoadList(List<localManageSongItem> songList) {
                        Logger.d(TAG, " load music qq success: " + songList);
                        Collections.sort(requestTiles, new Comparator<Tile>() {
                            @Override
                            public int compare(Tile o1, Tile o2) {
                                // Sorts tiles in ascending index order, so the caller gets them in
                                // their original column order.
                                return o1.index - o2.index;
                            }
                        });

                        if (screenResult != null) {
                            screenResult.runBack(requestTiles);
                        }
                    }

                    @Override
                    public void didReceivedErr() {
                        Logger.d(TAG, " load music qq failed  ");
                        if (screenResult != null) {
                            screenResult.error(1111, "网络访问失败");
                        }
                    }
                }, false);
            }
        } else {
            if (!listMusicId.isEmpty()) {
                // One request per id; finalTile is the tile kept for that id.
                for (int i = 0; i < listMusicId.size(); i++) {
                    String musicId = listMusicId.get(i);
                    final Tile finalTile = mListTiles.get(i);
                    // Replies can arrive in any order. Each counted reply increments the shared
                    // count, and only the reply that brings it up to the id count sends the list.
                    // For example, with 3 ids, 2 successes and 1 ordinary failure give a count of
                    // 3 and a list of 2 sorted tiles.
                    MiguContentUtil.getInstance().getMusic(musicId, new MiguDetailListener() {
                        @Override
                        public void onSuccess(MusicInfo musicInfo) {
                            requestCount[0]++;
                            Logger.d(TAG, "mCount--;");
                            if (requestCount[0] >= listMusicId.size()) {
                                Collections.sort(requestTiles, new Comparator<Tile>() {
                                    @Override
                                    public int compare(Tile o1, Tile o2) {
                                        return o1.index - o2.index;
                                    }
                                });
                                if (screenResult != null) {
                                    screenResult.runBack(requestTiles);
                                }
                            }
                        }

                        @Override
                        public void onFailed(String code, String msg) {
                            // Any code other than 999001, including null or empty, counts as a
                            // finished request and removes the tile that belongs to this id.
                            if (code == null || code.isEmpty() || !code.equals("999001")) {
                                requestCount[0]++;
                                requestTiles.remove(finalTile);
                                if (requestCount[0] >= listMusicId.size()) {
                                    Collections.sort(requestTiles, new Comparator<Tile>() {
                                        @Override
                                        public int compare(Tile o1, Tile o2) {
                                            return o1.index - o2.index;
                                        }
                                    });
                                    if (screenResult != null) {
                                        screenResult.runBack(requestTiles);
                                    }
                                }
                            } else {
                                // A 999001 failure is not counted, so this item never brings
                                // the request's count up to the id count; it goes to error() instead.
                                if (screenResult != null) {
                                    screenResult.error(999001,"音乐信息初始化失败，请为设备重新配网");
                                }
                            }
                        }
                    });
                }
            }
        }


    }

    /**
     * runBack receives null, unfiltered or filtered tiles, depending on the case; error carries a
     * numeric code and a message to show.
     */
    interface ScreenResult {
        void runBack(List<Tile> tiles);

        void error(int errCode, String Errmsg);
    }
}

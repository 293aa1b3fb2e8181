// Stand-in for com.rich.czlylibary.sdk.HttpClientManager (Migu music catalogue server client, not served).
// Answers from the catalogue data file migu_catalogue.json next to this class: track lookup, album and song-sheet
// track lists, and key-word search, paged as the request asks. A track's listen URL is its file on the media
// server named by the system property "migu.media.base" (default http://localhost:8099/migu/).
package com.rich.czlylibary.sdk;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.rich.czlylibary.bean.AlbumMusicResult;
import com.rich.czlylibary.bean.AlbumNew;
import com.rich.czlylibary.bean.MusicInfo;
import com.rich.czlylibary.bean.MusicinfoResult;
import com.rich.czlylibary.bean.QuerySheetMusicInfo;
import com.rich.czlylibary.bean.Result;
import com.rich.czlylibary.bean.SearchAlbumNewRsp;
import com.rich.czlylibary.bean.SearchAlbumsNewResult;
import com.rich.czlylibary.bean.SearchMusic;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HttpClientManager {
    public static final String CODE_OK = "000000";
    public static final String CODE_NOT_FOUND = "300002";
    public static final String CODE_BAD_PARAM = "300001";

    private static class Catalogue {
        List<MusicInfo> musics;
        List<AlbumNew> albums;
        List<AlbumNew> sheets;
    }

    private static Catalogue catalogue;

    /**
     * Loads the catalogue once, on first use, and prefixes every track's listen URL with the media
     * base; a missing or unreadable data file throws IllegalStateException out of whichever
     * request came first.
     */
    private static synchronized Catalogue catalogue() {
        if (catalogue == null) {
            try (Reader r = new InputStreamReader(HttpClientManager.class.getResourceAsStream("migu_catalogue.json"),
                    StandardCharsets.UTF_8)) {
                catalogue = new Gson().fromJson(r, Catalogue.class);
            } catch (Exception e) {
                throw new IllegalStateException("Migu catalogue data missing", e);
            }
            String base = System.getProperty("migu.media.base", "http://localhost:8099/migu/");
            for (MusicInfo m : catalogue.musics) {
                m.setListenUrl(base + m.getListenUrl());
            }
        }
        return catalogue;
    }

    private static MusicInfo music(String id) {
        for (MusicInfo m : catalogue().musics) {
            if (m.getMusicId().equals(id)) {
                return m;
            }
        }
        return null;
    }

    private static AlbumNew find(List<AlbumNew> list, String id) {
        for (AlbumNew a : list) {
            if (a.getId().equals(id)) {
                return a;
            }
        }
        return null;
    }

    /**
     * Clamps the range to the id list, so a page past the end gives an empty list; an id that is
     * not in the catalogue adds a null entry.
     */
    private static ArrayList<MusicInfo> tracks(List<String> ids, int from, int to) {
        ArrayList<MusicInfo> out = new ArrayList<>();
        for (int i = Math.max(0, from); i < Math.min(ids.size(), to); i++) {
            out.add(music(ids.get(i)));
        }
        return out;
    }

    private static boolean matches(String key, String... texts) {
        String k = key.toLowerCase(Locale.ROOT);
        for (String t : texts) {
            if (t != null && t.toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On success the result is stamped with CODE_OK before onSuccess; a null result becomes
     * onFailed with the given code and message instead.
     */
    private static <T extends Result> void reply(final ResultCallback<T> callback, final T result,
                                                 final String failCode, final String failMsg) {
        callback.onStart();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result != null) {
                    result.setResCode(CODE_OK);
                    result.setResMsg("成功");
                    callback.onSuccess(result);
                } else {
                    callback.onFailed(failCode, failMsg);
                }
                callback.onFinish();
            }
        });
    }

    public static void findMusicInfoByid(String musicId, ResultCallback callback) {
        MusicInfo m = music(musicId);
        reply(callback, m == null ? null : new MusicinfoResult(m), CODE_NOT_FOUND, "歌曲不存在");
    }

    /** pageNumber counts from 1. */
    public static void getAlbumMusicByAlbumId(String albumId, int pageNumber, int numberPerPage,
                                              ResultCallback<AlbumMusicResult> callback) {
        AlbumNew album = find(catalogue().albums, albumId);
        if (album == null || pageNumber < 1 || numberPerPage < 1) {
            reply(callback, null, album == null ? CODE_NOT_FOUND : CODE_BAD_PARAM, "专辑不存在或参数错误");
            return;
        }
        int from = (pageNumber - 1) * numberPerPage;
        reply(callback, new AlbumMusicResult(tracks(album.musicIds(), from, from + numberPerPage),
                album.getFullSongTotal()), null, null);
    }

    /** start and end are track offsets, end exclusive. */
    public static void findSongByMusicSheetId(String sheetId, String start, String end,
                                              ResultCallback<QuerySheetMusicInfo> callback) {
        AlbumNew sheet = find(catalogue().sheets, sheetId);
        int from;
        int to;
        try {
            from = Integer.parseInt(start);
            to = Integer.parseInt(end);
        } catch (NumberFormatException e) {
            reply(callback, null, CODE_BAD_PARAM, "参数错误");
            return;
        }
        reply(callback, sheet == null ? null : new QuerySheetMusicInfo(tracks(sheet.musicIds(), from, to)),
                CODE_NOT_FOUND, "歌单不存在");
    }

    /** Songs whose name or singer contains the key word; pageIndex counts from 1. */
    public static void searchMusicByKeyByApi2(String key, String searchType, int pageIndex, int pageSize,
                                              ResultCallback<SearchMusic> callback) {
        ArrayList<MusicInfo> all = new ArrayList<>();
        for (MusicInfo m : catalogue().musics) {
            if (key != null && matches(key, m.getMusicName(), m.getSingerName())) {
                all.add(m);
            }
        }
        // Example: pageIndex 2 and pageSize 10 over 15 matches gives subList(10, 15), so 5 songs
        // with count 15; copying the sublist detaches the page from the full match list.
        int from = Math.max(0, (pageIndex - 1) * pageSize);
        reply(callback, new SearchMusic(new ArrayList<>(all.subList(Math.min(from, all.size()),
                Math.min(from + pageSize, all.size()))), all.size()), null, null);
    }

    /** Albums whose name or singer contains the key word; pageIndex counts from 1. */
    public static void searchAlbumByKey(String key, int pageIndex, int pageSize, int isCorrect, int isSemantic,
                                        ResultCallback<SearchAlbumsNewResult> callback) {
        List<AlbumNew> all = new ArrayList<>();
        for (AlbumNew a : catalogue().albums) {
            if (key != null && matches(key, a.getName(), a.getSingerName())) {
                all.add(a);
            }
        }
        int from = Math.max(0, (pageIndex - 1) * pageSize);
        List<AlbumNew> page = all.subList(Math.min(from, all.size()), Math.min(from + pageSize, all.size()));
        reply(callback, new SearchAlbumsNewResult(new SearchAlbumNewRsp(page.toArray(new AlbumNew[0]))), null, null);
    }
}

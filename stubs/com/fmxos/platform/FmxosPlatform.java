// Stand-in for com.fmxos.platform.FmxosPlatform (Ximalaya fmxos SDK entry, not served). The catalogue (albums and
// tracks) comes from xmly_catalogue.json next to this class; a track's play URL is its file on the media server
// named by the system property "xmly.media.base" (default http://localhost:8099/xmly/).
package com.fmxos.platform;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.fmxos.platform.sdk.XmlyAudioUrl;
import com.fmxos.platform.sdk.burl.GetBurl;
import com.fmxos.platform.sdk.entity.XYAlbums;
import com.fmxos.platform.sdk.entity.XYAudioEntity;
import com.google.gson.Gson;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class FmxosPlatform {
    public enum SDKMode { Normal, Push }

    private static class Catalogue {
        List<XYAlbums> albums;
    }

    private static Catalogue catalogue;
    private static SDKMode mode = SDKMode.Normal;

    public static void init(Application application) {
        catalogue();
    }

    public static void setSDKMode(SDKMode sdkMode) {
        mode = sdkMode;
    }

    public static SDKMode getSDKMode() {
        return mode;
    }

    public static void release() {
        mode = SDKMode.Normal;
    }

    public static synchronized List<XYAlbums> albums() {
        return catalogue().albums;
    }

    private static synchronized Catalogue catalogue() {
        if (catalogue == null) {
            try (Reader r = new InputStreamReader(FmxosPlatform.class.getResourceAsStream("xmly_catalogue.json"),
                    StandardCharsets.UTF_8)) {
                catalogue = new Gson().fromJson(r, Catalogue.class);
            } catch (Exception e) {
                throw new IllegalStateException("Ximalaya catalogue data missing", e);
            }
        }
        return catalogue;
    }

    /** Play URLs of the tracks, in the order asked; fails if one is unknown. */
    public static void getBatchAudioUrl(String[] trackIds, boolean paid, GetBurl.PlayDeviceType deviceType,
                                        String uid, String sn, final GetBurl.BatchAudioUrlCallback callback) {
        String base = System.getProperty("xmly.media.base", "http://localhost:8099/xmly/");
        final List<XmlyAudioUrl> urls = new ArrayList<>();
        String missing = null;
        for (String id : trackIds) {
            boolean found = false;
            for (XYAlbums a : albums()) {
                for (XYAudioEntity t : a.getTracks()) {
                    found |= t.getId().equals(id);
                }
            }
            if (!found) {
                missing = id;
                break;
            }
            urls.add(new XmlyAudioUrl(id, base + id + ".m4a"));
        }
        final String unknown = missing;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (unknown == null) {
                    callback.onBatchAudioUrlSuccess(urls);
                } else {
                    callback.onBatchAudioUrlFailure(new IllegalArgumentException("unknown track " + unknown));
                }
            }
        });
    }
}

// Stand-in for com.wasu.vod.WasuVodController (Wasu VOD URL SDK, not served): the source URL is played as it is.
package com.wasu.vod;

import android.content.Context;

public class WasuVodController {
    public enum VODFORMAT { MP4, M3U8 }

    private static WasuVodController instance;

    public static synchronized WasuVodController getInstance(Context context) {
        if (instance == null) {
            instance = new WasuVodController();
        }
        return instance;
    }

    public void initConfig() {
    }

    public String create(String url, String a, String b, String c, String d, VODFORMAT format) {
        return url;
    }
}

package com.rich.player.report;

import android.util.Log;

/**
 * Play-time report of an online track (start and end in ms since the epoch).
 */
public class PlayReporter {
    private static final String TAG = "PlayReporter";

    public static void report(String musicId, String contentId, String resourceType, long startMs, long endMs) {
        Log.i(TAG, "play " + musicId + " " + (endMs - startMs) / 1000 + "s from " + startMs);
    }
}

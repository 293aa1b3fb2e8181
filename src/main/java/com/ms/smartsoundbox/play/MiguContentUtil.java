/*
 * Looks up song details by content id through the czlylibary HttpClientManager and caches them in
 * memory per id. getInstance hands out one lazily created instance guarded by LOCKER, and getMusic
 * holds the same lock while it checks the cache and starts a request. Results reach the caller
 * only through MiguDetailListener: onSuccess with the MusicInfo, or onFailed with a message and a
 * code.
 */
package com.ms.smartsoundbox.play;

import com.ms.smartsoundbox.utils.Logger;
import com.rich.czlylibary.bean.MusicInfo;
import com.rich.czlylibary.bean.MusicinfoResult;
import com.rich.czlylibary.sdk.HttpClientManager;
import com.rich.czlylibary.sdk.ResultCallback;

import java.util.HashMap;
import java.util.Map;

public class MiguContentUtil {
    public static final String TAG = "MiguContentUtil";

    private static final byte[] LOCKER = new byte[0];
    private static MiguContentUtil mInstance;

    /**
     * Keyed by content id; entries are added on successful loads and are never removed here.
     */
    private Map<String, MusicInfo> mMapMusic;  //歌曲信息缓存

    private MiguContentUtil() {
        if(mMapMusic == null){
            mMapMusic = new HashMap<>();
        }
    }

    public static MiguContentUtil getInstance() {
        if (mInstance == null) {
            synchronized (LOCKER) {
                if (mInstance == null) {
                    mInstance = new MiguContentUtil();
                }
            }
        }
        return mInstance;
    }

    public void getMusic(final String contentId, final MiguDetailListener listener) {
        // A null or empty id returns without notifying the listener.
        if (contentId == null || contentId.isEmpty()) {
            return;
        }
        synchronized (LOCKER) {
            MusicInfo info = mMapMusic.get(contentId);
            // On a miss the SDK fetches the song and the callback fills the cache, so the next
            // getMusic call for that id answers from the map.
            if(info == null){
                try{
                    HttpClientManager.findMusicInfoByid(contentId, new ResultCallback<MusicinfoResult>() {
                        @Override
                        public void onStart() {
                            Logger.d(TAG, " load music migu start");
                        }

                        @Override
                        public void onSuccess(MusicinfoResult result) {
                            MusicInfo info = result.getMusicInfo();
                            Logger.d(TAG, " load music migu success: " + info);
                            mMapMusic.put(contentId, info);
                            if (listener != null) {
                                listener.onSuccess(info);
                            }
                        }

                        @Override
                        public void onFailed(String message, String code) {
                            Logger.d(TAG, " load music migu failed: " + message + "  " + code);
                            if (listener != null) {
                                listener.onFailed(message, code);
                            }
                        }

                        @Override
                        public void onFinish() {
                            Logger.d(TAG, " load music migu finished ");
                        }
                    });
                } catch (Exception e){
                    // If starting the request throws, the listener gets onFailed with 999001 as
                    // the message argument and an empty code.
                    if (listener != null) {
                        listener.onFailed("999001", "");
                    }
                }

            } else {
                // A cache hit calls onSuccess synchronously, before getMusic returns and while
                // LOCKER is still held.
                if (listener != null) {
                    listener.onSuccess(info);
                }
            }
        }
    }

}

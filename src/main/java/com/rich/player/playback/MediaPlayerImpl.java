/*
 * Plays tracks through one Android MediaPlayer while keeping a playlist, the current index and a
 * play mode, and persists the list and the index in the PLAYLIST preferences so restore can bring
 * them back. A play request goes through checkListenUrl, which fetches a missing stream URL over
 * HTTP and then posts playInternal to the MessageCenter thread. playInternal updates the list,
 * takes audio focus and calls setDataSource, and onPrepared starts the player. Completion and some
 * errors lead to playNext, focus and phone-call changes pause or resume, and each state change is
 * announced through PlayEventHandler.
 */
package com.rich.player.playback;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.IntRange;

import com.rich.czlylibary.bean.MusicInfo;
import com.rich.czlylibary.bean.MusicinfoResult;
import com.rich.czlylibary.bean.Result;
import com.rich.czlylibary.sdk.HttpClientManager;
import com.rich.czlylibary.sdk.ResultCallback;
import com.rich.gson.reflect.TypeToken;
import com.rich.player.report.PlayReporter;
import com.rich.player.dispatch.JsonHelper;
import com.rich.player.dispatch.MessageCenter;
import com.rich.player.events.PlayEventHandler;

import java.io.IOException;
import java.util.LinkedList;

/**
 * 播放音频类
 */
public class MediaPlayerImpl implements PlayerControl<MusicInfo> {

    /**
     * 上下文
     */
    private Context context;

    /**
     * 播放器
     */
    private MediaPlayer mediaPlayer;

    /**
     * 播放模式, 默认列表循环
     * 列表循环
     * 单曲循环
     * 随机播放
     */
    private int playMode;


    /**
     * 播放列表
     */
    private LinkedList<MusicInfo> playList = new LinkedList<>();

    /**
     * 当前位置信息
     */
    private int playIndex = 0;

    /**
     * 是否已准备完成
     */
    private volatile boolean prepared = false;

    /**
     * 是否尚未开始播放
     */
    private volatile boolean idle = true;

    /**
     * Holds the playlist as JSON under list and the index under pos; savePlayList and
     * savePlayIndex write them and restore reads them.
     */
    private SharedPreferences preferences;

    /**
     * Last playInternal task posted after a URL lookup; it is removed before a newer one is
     * posted, so a queued older lookup result does not start playing.
     */
    private Runnable pendingTask;

    /**
     * Track that playInternal last loaded; onPrepared ignores a prepare while it is null, and
     * playNext and playPrevious find the current position by looking it up in the list.
     */
    private MusicInfo currentMusic;

    /**
     * Track whose timing started at playStartTime.
     */
    private MusicInfo startedMusic;

    /**
     * Counts IllegalStateException retries in setDataSource; it goes back to zero only when the
     * limit is hit and the load is given up.
     */
    private int retryCount;

    /**
     * Counts load failures that made playInternal skip ahead; once it reaches the list size, the
     * next failure posts an error and resets it to zero.
     */
    private int skipCount;

    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener focusListener;
    /**
     * Set only when a transient focus loss paused playback, so a later focus gain resumes just
     * what focus took away, not a pause the user made.
     */
    private boolean pausedByFocus;


    /**
     * 播放监听事件
     */
    /**
     * 错误监听
     */
    private MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        // Returning true marks the error handled; returning false makes MediaPlayer call the
        // completion listener, which moves on with playNext. Only a server death, a single-track
        // list or mode 1 returns true and stays on the failed track.
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            Log.e("IPlayImpl", "Music Server Error what: " + what + " extra: " + extra);
            prepared = false;
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    // The dead player is replaced by a fresh one; its listeners are attached again
                    // by setDataSource on the next play.
                    mediaPlayer.release();
                    mediaPlayer = new MediaPlayer();
                    mediaPlayer.setWakeMode(context, PowerManager.PARTIAL_WAKE_LOCK);
                    if(playList != null && playList.size() == 1 && playMode == 1){
                        // With one track this always yields 0, for example (0 + 1) % 1 = 0.
                        playIndex = (++playIndex)%playList.size();
                    }
                    PlayEventHandler.postError("MEDIA_ERROR_SERVER_DIED:service 异常退出");
                    break;
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                default:
                    if(playList.size() > 1 && playMode != 1){
                        PlayEventHandler.postError("当前歌曲播放异常:" + what + "," + extra + "，自动进入下一首");
                        return false;
                    }
                    PlayEventHandler.postError("当前歌曲播放异常：" + what + "," + extra + ",停止播放");
                    return true;
            }
            return true;
        }
    };

    /**
     * 播放完成监听
     */
    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            prepared = false;
            // Reports the finished track, then clears startedMusic so the next onPrepared does not
            // report the same span a second time.
            reportPlayDuration(playList.get(playIndex));//上报当前
            startedMusic = null;
            if (playList == null || playList.size() <= 0) {
                return;
            }
            playNext();
        }
    };
    /**
     * 播放准备完成监听
     */
    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // A prepare that completes before any play or resume call, or after the current track
            // was cleared, is ignored and the player stays unstarted.
            if(idle || currentMusic == null){
                return;
            }
            //准备完成 开始播放
            prepared = true;
            // Reports the span since the last playStartTime for the track it timed, then restarts timing for this track.
            if(startedMusic != null){
                reportPlayDuration(startedMusic);//上报当前
            }
            startedMusic = currentMusic;
            playStartTime = System.currentTimeMillis();
            mp.start();
            // The change event precedes the playing event, and the index is saved only once a
            // track actually starts.
            PlayEventHandler.postChange();
            PlayEventHandler.postPlaying();
            savePlayIndex();
        }
    };

    /**
     * 播放缓冲监听
     */
    private MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            PlayEventHandler.postBuffer(String.valueOf(percent));
        }
    };

    /**
     * 开始播放时间 miils
     */
    private long playStartTime;
    /**
     * Time of the last reportPlayDuration call, whether or not it sent a report; used to keep
     * reports at least the minimum interval apart.
     */
    private long lastReportTime;
    /**
     * Five seconds: the shortest play span that is reported and the shortest gap between reports.
     */
    private final int reportMinIntervalMs = 5000;
    private final int reportMaxIntervalMs = 24 * 60 * 60 * 1000;


    /**
     * Registers a call-state listener when telephony is available, so ringing and active calls
     * pause playback and the end of a call resumes it.
     */
    public MediaPlayerImpl(Context context) {
        this.context = context;
        mediaPlayer = new MediaPlayer();
        initAudioFocus();

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(new PhoneCallListener(context), PhoneStateListener.LISTEN_CALL_STATE);
        }
        preferences = context.getSharedPreferences("PLAYLIST", Context.MODE_PRIVATE);
    }

    /**
     * Resets the player and loads path: content URIs are prepared synchronously with prepare,
     * anything else with prepareAsync so onPrepared fires later. Returns false after posting an
     * error for a missing file or a bad argument.
     */
    private boolean setDataSource(MediaPlayer mediaPlayer, String path) {
        try {
            Log.e("iplay", "setDataSourceImpl:" + Thread.currentThread().getName() + "--" + Thread.currentThread().getId());
            prepared = false;
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            if (path.startsWith("content://")) {
                Uri uri = Uri.parse(path);
                mediaPlayer.setDataSource(context, uri);
                mediaPlayer.setOnPreparedListener(preparedListener);
                mediaPlayer.prepare();
                mediaPlayer.setOnCompletionListener(completionListener);
            } else {
                mediaPlayer.setDataSource(path);
                mediaPlayer.setOnPreparedListener(preparedListener);
                mediaPlayer.setOnCompletionListener(completionListener);
                mediaPlayer.prepareAsync();
            }
        } catch (IOException e) {
            PlayEventHandler.postError("the file path is not exists");
            return false;
        } catch (IllegalArgumentException e) {
            PlayEventHandler.postError("cookies are provided and the installed handler is not a CookieManager");
            return false;
        } catch (IllegalStateException e) {
            // Each IllegalStateException releases the player, builds a new one and tries again on
            // it; with retryCount starting at 0 that allows three attempts, and the third failure
            // posts an error.
            e.printStackTrace();
            if (retryCount >= 2) {
                PlayEventHandler.postError("IllegalStateException:" + e.getMessage());
                retryCount = 0;
                return false;
            } else {
                this.mediaPlayer.release();
                this.mediaPlayer = null;
                this.mediaPlayer = new MediaPlayer();
                retryCount++;
                return setDataSource(this.mediaPlayer, path);
            }
        }
        // The error and buffering listeners are set only after a successful load, so a player
        // recreated after an error gets them here.
        mediaPlayer.setOnErrorListener(errorListener);
        mediaPlayer.setOnBufferingUpdateListener(bufferingListener);
        return true;
    }


    /**
     * Measures from playStartTime to now and sends a report only if more than five seconds passed
     * since the previous call and the span is between five seconds and one day. For example,
     * playStartTime 10000 and now 13000 give a span of 3000, which is not sent, yet lastReportTime
     * still becomes 13000.
     */
    private void reportPlayDuration(MusicInfo musicInfo) {
        if (musicInfo.isLocal()) {//本地歌曲不上报时长
            return;
        }
        long currentTime = System.currentTimeMillis();
        long playDuration = currentTime - playStartTime;  // 播放该歌曲的时间
        if (currentTime - lastReportTime > reportMinIntervalMs &&
                playDuration > reportMinIntervalMs && playDuration < reportMaxIntervalMs) {
            PlayReporter.report(musicInfo.getMusicId(), "", "", playStartTime, currentTime);
        }
        lastReportTime = currentTime;
    }

    /**
     * Remote tracks with no listen URL are looked up by music id; the found URL is written onto
     * the same MusicInfo and playInternal is posted to the MessageCenter thread. Local tracks, or
     * ones that already have a URL, go to playInternal at once on the calling thread.
     */
    private void checkListenUrl(MusicInfo currentMusic, final boolean inList) {
        if(!currentMusic.isLocal() && TextUtils.isEmpty(currentMusic.getListenUrl())){
            HttpClientManager.findMusicInfoByid(currentMusic.getMusicId(), new ResultCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess(Result result) {
                    handleMusicInfo((MusicinfoResult) result);
                }

                public void handleMusicInfo(MusicinfoResult result){
                    try {
                        String listenUrl = result.getMusicInfo().getListenUrl();
                        if(!TextUtils.isEmpty(listenUrl)){
                            currentMusic.setListenUrl(listenUrl);
                            if(pendingTask != null){
                                MessageCenter.getInstance().removeCallback(pendingTask);
                            }
                            pendingTask = new Runnable() {
                                @Override
                                public void run() {
                                    playInternal(currentMusic, inList);
                                }
                            };
                            MessageCenter.getInstance().post(pendingTask);
                            Log.e("iplay", "checkMusicListenUrl"+ Thread.currentThread().getName() + "--" + Thread.currentThread().getId());
                        } else {
                            PlayEventHandler.postError("get play url failed,use copyrightid get the play url;");
                        }
                    } catch (NullPointerException e){
                        PlayEventHandler.postError("get play url failed,use copyrightid get the play url;");
                    }
                }

                @Override
                public void onFailed(String code, String failedInfo) {
                    PlayEventHandler.postError("get play url failed! code:" + code + ";failedInfo:" + failedInfo);
                }

                @Override
                public void onFinish() {

                }
            });
        } else {
            playInternal(currentMusic, inList);
        }

    }

    /**
     * With inList the track is found by equals and appended if absent, e.g. list [A, B] plus C
     * gives index 2; without it the list becomes just that track at index 0. The list is saved
     * before loading, so it is persisted even if focus is refused or the load fails.
     */
    private void playInternal(MusicInfo currentMusic, boolean inList){
        if(inList){
            int index = playList.indexOf(currentMusic);
            if(index == -1){
                playList.add(currentMusic);
                index = playList.size() - 1;
            }
            this.playIndex = index;
        } else {
            playList.clear();
            playList.add(currentMusic);
            this.playIndex = 0;
        }
        savePlayList();
        this.currentMusic = currentMusic;
        String musicUrl = !TextUtils.isEmpty(this.currentMusic.getLocalPath()) ? this.currentMusic.getLocalPath() : this.currentMusic.getListenUrl();
        int focusResult = requestAudioFocus();
        if(focusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
            return;
        }
        boolean dataSource = setDataSource(mediaPlayer, musicUrl);//设置播放资源，并且准备播放
        if (!dataSource) {
            // A failed load skips ahead through playNext, which calls play and so can come back
            // here; skipCount stops that chain once it reaches the list size.
            if (skipCount < playList.size()) {
                skipCount++;
                playNext();
            } else {
                skipCount = 0;
                PlayEventHandler.postError("play err , please check media source");
            }
        }
    }

    private void initAudioFocus() {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        focusListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                // -3 and 3 lower the volume to 0.1 while playing; -2 pauses; -1 pauses and
                // abandons focus. 1 resumes a track paused by -2 and restores full volume.
                switch (focusChange) {
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                        if (isPlaying()) {
                            setVolume(0.1f);
                        }
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                        if (isPlaying()) {
                            pause();
                            pausedByFocus = true;
                        }
                        break;
                    // resume runs before the volume reset because setVolume acts only while
                    // playing, so full volume is applied to the resumed track.
                    case AudioManager.AUDIOFOCUS_GAIN:
                        if (pausedByFocus) {
                            pausedByFocus = false;
                            resume();
                        }
                        setVolume(1.0f);
                        break;
                    case AudioManager.AUDIOFOCUS_LOSS:
                        pausedByFocus = false;
                        if (isPlaying()) {
                            pause();
                        }

                        abandonAudioFocus();
                        break;
                }
            }
        };
    }

    private void abandonAudioFocus() {
        if (audioManager != null && focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    /**
     * After release nulls the manager and the listener this returns failed, so playInternal and
     * resume then start nothing.
     */
    private int requestAudioFocus() {
        if (audioManager != null && focusListener != null) {
            return audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        return AudioManager.AUDIOFOCUS_REQUEST_FAILED;
    }

    private void savePlayIndex() {
        preferences.edit().putInt("pos", playIndex).apply();
    }

    /**
     * The player is stopped only when prepared, but the list, track and index are cleared and the
     * empty list is saved whenever nothing throws; the saved pos keeps its old value.
     */
    @Override
    public void stop() {
        try {
            if (mediaPlayer != null && prepared) {
                mediaPlayer.stop();//停止
                mediaPlayer.reset();
                prepared = false;
            }
            playList.clear();
            currentMusic = null;
            playIndex = -1;
            savePlayList();
        } catch (IllegalStateException er) {
            PlayEventHandler.postOther("internal player engine has not been initialized");
        }
    }

    @Override
    public void setVolume(float volume) {
        // Volume changes while paused or unprepared are dropped, not stored for later.
        if (isPlaying()) {
            mediaPlayer.setVolume(volume, volume);
        }
    }

    @Override
    public void setPlayMode(@IntRange(from = 0, to = 2) int mode) {
        // Modes as playNext and playPrevious use them: 0 steps through the list with wrap-around,
        // 1 replays the current track, 2 picks a random index.
        this.playMode = mode;
    }

    @Override
    public void seekTo(long mesc) {
        if (mediaPlayer != null && prepared) {
            // From API 26 the seek lands on the sync frame at or before the position; older
            // releases take an int position.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                mediaPlayer.seekTo(mesc, MediaPlayer.SEEK_PREVIOUS_SYNC);
            } else {
                mediaPlayer.seekTo((int) mesc);
            }
        }
    }

    /**
     * 播放歌曲, inList 为 false 时替换播放列表
     */
    @Override
    public void play(final MusicInfo currentMusic, final boolean inList) {
        // Clearing idle lets onPrepared start playback and lets the end of a phone call resume it.
        if(idle){
            idle = false;
        }
        if (currentMusic == null) {
            PlayEventHandler.postEmptyPlaylist();
            return;
        }
        checkListenUrl(currentMusic, inList);
    }
    /**
     * 播放内容列表,包含自己的列表
     * @param musicInfos
     * @param currentMusic
     * @param currentPos
     */
    @Override
    public void playList(final LinkedList<MusicInfo> musicInfos, final MusicInfo currentMusic, int currentPos) {
        // Rejects an empty list or an out-of-range index, e.g. position 3 in a three-track list,
        // and also a currentMusic that does not equal the entry at that position.
        if (musicInfos == null || musicInfos.size() == 0 || musicInfos.size() <= currentPos || currentPos < 0 || currentMusic == null) {
            PlayEventHandler.postEmptyPlaylist();
        } else {
            if (!currentMusic.equals(musicInfos.get(currentPos))) {
                PlayEventHandler.postOther("music和pos对应位置的music不一致");
                return;
            }
            // The caller's list object itself becomes the playlist, so later changes to it by the
            // caller show up here. playInternal then resets playIndex from indexOf, so among equal
            // duplicate tracks the first match is used.
            this.playList = musicInfos;
            this.currentMusic = currentMusic;
            this.playIndex = currentPos;
            /**
             * 必须传入inList = true, 避免play播放时候再次改变播放列表。
             */
            play(currentMusic, true);
            savePlayList();
        }
    }

    @Override
    public synchronized boolean removeMusic(MusicInfo music) {
        if(music == null){
            return false;
        }
        if(playList.size() == 0){
            return false;
        }
        if(playList.size() == 1){
            if(playList.contains(music)){
                stop();
                return true;
            } else {
                return false;
            }
        }
        // Removing the current track stops it, leaves no current track or index, and posts the
        // empty-playlist event although other tracks remain.
        if(music.equals(currentMusic)){
            if(isPlaying()){
                mediaPlayer.stop();
            }
            currentMusic = null;
            playIndex = -1;
            prepared = false;
            PlayEventHandler.postEmptyPlaylist();
            return playList.remove(music);
        }
        // Removing a track before the current one shifts the index down: in [A, B, C] with index
        // 2, removing A gives index 1, still C.
        if(playList.indexOf(music) >= 0 && playList.indexOf(music) < playIndex){
            playIndex--;
        }
        return playList.remove(music);
    }

    @Override
    public void pause() {
        try {
            if (mediaPlayer != null && prepared && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                PlayEventHandler.postPause();
            }
        } catch (Exception e) {
            PlayEventHandler.postOther("internal player engine has not been initialized or has been released");
        }
    }

    @Override
    public void resume() {
        if(idle){
            idle = false;
        }
        try {
            // With a track but no prepared player, for example after completion or a failed load,
            // the track is loaded again from the start.
            if (mediaPlayer != null && currentMusic != null && !prepared){
                //播放完成
                play(currentMusic, true);
            } else if (mediaPlayer != null && prepared && !mediaPlayer.isPlaying()) {
                // Only a prepared but paused player is restarted, after taking audio focus again.
                int focusResult = requestAudioFocus();
                if(focusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
                    return;
                }
                mediaPlayer.start();
                PlayEventHandler.postPlaying();
            }
        } catch (Exception e){
            PlayEventHandler.postOther("internal player engine has not been initialized or has been released");
        }
    }

    @Override
    public synchronized void playPrevious() {
        if (playList.size() == 0) {
            return;
        }
        if(playList.size() == 1){
            playIndex = 0;
            play(playList.get(0), true);
            return;
        }
        switch (playMode) {
            // Mode 1 replays the current track, or the first one if it is no longer listed.
            case 1:
                playIndex = Math.max(playList.indexOf(currentMusic), 0);
                break;
            case 2:
                // Random index from 0 to size - 1 inclusive; with 3 tracks, random * 2 rounds to
                // 0, 1 or 2 and may pick the current track again.
                playIndex = (int) Math.round(Math.random() * (playList.size() - 1));
                break;
            case 0:
                if(currentMusic == null){
                    playIndex = 0;
                } else {
                    int index = playList.indexOf(currentMusic);
                    if(index == -1){
                        playIndex = 0;
                    } else {
                        // Going back from the first entry wraps to the last: in a three-track
                        // list, index 0 becomes 3 and then 2.
                        if(index == 0){
                            index = playList.size();
                        }
                        playIndex = --index;
                    }
                }
                break;
            default:
                break;
        }
        play(playList.get(playIndex), true);

    }

    @Override
    public synchronized void playNext() {
        if (playList.size() == 0) {
            return;
        }
        if(playList.size() == 1){
            playIndex = 0;
            play(playList.get(0), true);
            return;
        }
        switch (playMode) {
            case 1:
                playIndex = Math.max(playList.indexOf(currentMusic), 0);
                break;
            case 2:
                playIndex = (int) Math.round(Math.random() * (playList.size() - 1));
                break;
            case 0:
                if(currentMusic == null){
                    playIndex = 0;
                } else {
                    int index = playList.indexOf(currentMusic);
                    if(index == -1){
                        playIndex = 0;
                    } else {
                        // Wraps after the last entry: index 2 of 3 gives (2 + 1) % 3 = 0.
                        playIndex = (++index) % playList.size();
                    }
                }
                break;
            default:
                break;
        }
        // play leads to playInternal, which sets playIndex again from the track's position in the
        // list.
        play(playList.get(playIndex), true);

    }

    @Override
    public LinkedList<MusicInfo> getPlayList() {
        return playList;
    }

    @Override
    public long getDuration() {
        // 0 when nothing is prepared; getPosition returns -1 in that case instead.
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    @Override
    public int getPlayMode() {
        return playMode;
    }

    @Override
    public boolean isPlaying() {
        if (mediaPlayer != null && prepared) {
            try {
                return mediaPlayer.isPlaying();
            } catch (Exception e) {
                PlayEventHandler.postOther("internal player engine has not been initialized or has been released");
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public int getCurrentMusicSize() {
        // Parses the track's size text; -1 when no track is set, and a non-numeric size throws
        // NumberFormatException.
        return currentMusic != null ? Integer.parseInt(currentMusic.getSize()) : -1;
    }

    @Override
    public int getCurrentIndex() {
        return currentMusic != null && playList != null ? playList.indexOf(currentMusic) : -1;
    }

    @Override
    public boolean isCurrentLocal() {
        if (currentMusic != null) {
            return currentMusic.isLocal();
        }
        return false;
    }

    @Override
    public long getPosition() {
        if (mediaPlayer != null && prepared) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return -1;
        }
    }

    @Override
    public void restore() {
        // Restores the saved list and index without starting playback; a missing or out-of-range
        // pos falls back to the first track, and an empty or missing list leaves the current state
        // untouched.
        String json = preferences.getString("list", "");
        int pos = preferences.getInt("pos", -1);
        LinkedList<MusicInfo> musicInfos = (LinkedList<MusicInfo>) JsonHelper.fromJson(json, new TypeToken<LinkedList<MusicInfo>>() {
        }.getType());
        if (musicInfos != null && musicInfos.size() > 0) {
            if (pos >= 0 && pos < musicInfos.size()) {
                currentMusic = musicInfos.get(pos);
                playIndex = pos;
            } else {
                playIndex = 0;
                currentMusic = musicInfos.get(0);
            }
            playList = musicInfos;
        }
    }

    @Override
    public void release() {
        // stop clears the playlist and saves it empty, so a restore after release finds nothing to
        // load; nulling the focus fields makes later focus requests fail.
        abandonAudioFocus();
        if (mediaPlayer != null) {
            stop();
            mediaPlayer.release();
        }
        audioManager = null;
        focusListener = null;
    }

    public void savePlayList() {
        preferences.edit().putString("list", JsonHelper.toJson(playList, null)).apply();
    }

    public class PhoneCallListener extends PhoneStateListener {
        private Context context;

        public PhoneCallListener(Context context) {
            this.context = context;
        }

        /**
         * Ringing and an active call pause playback; when the line goes idle, playback resumes
         * unless play or resume was never called.
         */
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            try {
                switch (state) {
                    case TelephonyManager.CALL_STATE_RINGING:
                        pause();
                        break;
                    case TelephonyManager.CALL_STATE_IDLE:
                        if(idle){
                            return;
                        }
                        resume();
                        break;

                    case TelephonyManager.CALL_STATE_OFFHOOK:
                        pause();
                        break;
                }
            } catch (IllegalStateException e) {
                PlayEventHandler.postOther("PhoneListener IllegalStateException:" + e.getMessage());
            }
        }
    }

}

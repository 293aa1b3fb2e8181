/*
 * Runs an Android service that holds one PlayerControl engine and forwards every playback command
 * and query to it without adding logic of its own. Clients in the same process bind, receive
 * LocalBinder, call getService, then must call setPlaybackEngine before init or any forwarding
 * method, because only onDestroy and onTaskRemoved check the engine for null. onStartCommand
 * returns START_STICKY, so the system may recreate the service after killing it. Ending the task
 * pauses playback, and destroying the service releases the engine.
 */
package com.rich.player.playservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.rich.czlylibary.bean.MusicInfo;
import com.rich.player.playback.PlayerControl;

import java.util.LinkedList;

public class MediaPlayerService extends Service {
    /**
     * Hands the service object itself to clients; casting to this type only works for a client in
     * the same process.
     */
    public class LocalBinder extends Binder {
        MediaPlayerService service;

        public LocalBinder(MediaPlayerService service) {
            this.service = service;
        }

        public MediaPlayerService getService() {
            return service;
        }
    }

    /**
     * Null until setPlaybackEngine runs; all forwarding methods dereference it directly, so
     * calling them earlier throws NullPointerException.
     */
    private PlayerControl<MusicInfo> playbackEngine;

    /**
     * Built once with the service, so every bind returns this same instance.
     */
    private LocalBinder binder = new LocalBinder(this);

    public void stop() {
        playbackEngine.stop();
    }

    public void setVolume(float volume) {
        playbackEngine.setVolume(volume);
    }

    public void setRepeatMode(int repeatMode) {
        playbackEngine.setPlayMode(repeatMode);
    }

    public void seekTo(long position) {
        playbackEngine.seekTo(position);
    }

    public void play(MusicInfo playItem, boolean inList) {
        playbackEngine.play(playItem, inList);
    }

    public void setPlaybackEngine(PlayerControl<MusicInfo> playbackEngine) {
        this.playbackEngine = playbackEngine;
    }

    public void play(LinkedList<MusicInfo> playingMusics, MusicInfo curMusic, int pos) {
        playbackEngine.playList(playingMusics, curMusic, pos);
    }


    public boolean removeMusic(MusicInfo musicInfo) {
        return playbackEngine.removeMusic(musicInfo);
    }

    public void pause() {
        playbackEngine.pause();
    }

    public void resume() {
        playbackEngine.resume();
    }

    public void playPrevious() {
        playbackEngine.playPrevious();
    }

    public void playNext() {
        playbackEngine.playNext();
    }

    public LinkedList<MusicInfo> getPlayingMusic() {
        return playbackEngine.getPlayList();
    }

    public long getDuration() {
        return playbackEngine.getDuration();
    }

    public int getRepeatMode() {
        return playbackEngine.getPlayMode();
    }

    public boolean isPlaying() {
        return playbackEngine.isPlaying();
    }

    public boolean isPreparing() {
        // Returns the engine's isPrepared value unchanged.
        return playbackEngine.isPrepared();
    }

    public int getPlaySize() {
        return playbackEngine.getCurrentMusicSize();
    }

    public int getPlayPos() {
        return playbackEngine.getCurrentIndex();
    }

    public boolean isMusicLocal() {
        return playbackEngine.isCurrentLocal();
    }

    public long getCurPlayingTime() {
        return playbackEngine.getPosition();
    }

    /*
    * application性质服务的初始化
    * */
    public void init() {
        // Restores the engine's saved state, so it must run after setPlaybackEngine.
        playbackEngine.restore();
    }


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;//返回绑定的代理
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The service can be destroyed before any client installed an engine, hence the null
        // check.
        if (playbackEngine != null) {
            playbackEngine.release();
        }
    }

    @Override
    public int onStartCommand(Intent intent,int flag,int startId) {
        // The start intent and id are ignored; START_STICKY asks the system to restart the service
        // if its process is killed.
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app task only pauses playback; the engine is released only in onDestroy.
        if (playbackEngine != null) {
            playbackEngine.pause();
        }
    }
}

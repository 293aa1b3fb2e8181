/*
 * Contract for a player over any track type, implemented by MediaPlayerImpl and by
 * PlayerDispatcher, which wraps another implementation.
 */
package com.rich.player.playback;

import java.util.LinkedList;

public interface PlayerControl<T> {

    void stop();

    void setVolume(float volume);

    void setPlayMode(int mode);

    void seekTo(long position);

    /**
     * In MediaPlayerImpl, inList false replaces the whole playlist with this one track.
     */
    void play(T currentMusic, boolean inList);

    void playList(LinkedList<T> musicInfos, T currentMusic, int currentPos);

    boolean removeMusic(T t);

    void pause();

    void resume();

    void playPrevious();

    void playNext();

    LinkedList<T> getPlayList();

    long getDuration();

    int getPlayMode();

    boolean isPlaying();

    boolean isPrepared();

    int getCurrentMusicSize();

    int getCurrentIndex();

    boolean isCurrentLocal();

    long getPosition();

    void restore();

    void release();

}

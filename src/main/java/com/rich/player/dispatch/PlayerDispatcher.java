/*
 * Wraps another PlayerControl and moves the calls that start or restart playback onto the single
 * thread owned by MessageCenter, while every other call passes straight through on the caller's
 * thread. Play, playList, resume, playPrevious and playNext first remove the task they posted
 * last, so a burst of such calls that arrive before that thread gets to them collapses to the
 * newest one. A task that has already started cannot be removed and runs to completion.
 */
package com.rich.player.dispatch;

import com.rich.czlylibary.bean.MusicInfo;
import com.rich.player.playback.PlayerControl;

import java.util.LinkedList;

public class PlayerDispatcher implements PlayerControl<MusicInfo>{

    /**
     * Target of every call; it receives the posted tasks on the MessageCenter thread and the
     * pass-through calls on the caller's thread.
     */
    private PlayerControl<MusicInfo> control;
    /**
     * Last task posted to MessageCenter, shared by all posting methods, so a new play can cancel a
     * pending next or resume and the reverse.
     */
    private Runnable runnable;

    public PlayerDispatcher(PlayerControl<MusicInfo> control){
        this.control = control;
    }

    @Override
    public void stop() {
        control.stop();
    }

    @Override
    public void setVolume(float volume) {
        control.setVolume(volume);
    }

    @Override
    public void setPlayMode(int mode) {
        control.setPlayMode(mode);
    }

    @Override
    public void seekTo(long position) {
        control.seekTo(position);
    }

    @Override
    public void play(MusicInfo currentMusic, boolean inList) {
        // removeCallbacks only drops the task while it is still queued; if it has already run,
        // this does nothing.
        if(runnable != null){
            MessageCenter.getInstance().removeCallback(runnable);
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                control.play(currentMusic, inList);
            }
        };
        MessageCenter.getInstance().post(runnable);
    }

    @Override
    public void playList(LinkedList<MusicInfo> musicInfos, MusicInfo currentMusic, int currentPos) {
        if(runnable != null){
            MessageCenter.getInstance().removeCallback(runnable);
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                control.playList(musicInfos, currentMusic, currentPos);
            }
        };
        MessageCenter.getInstance().post(runnable);
    }

    @Override
    public boolean removeMusic(MusicInfo musicInfo) {
        // Runs at once on the caller's thread, so it can act before a play task that is still
        // queued.
        return control.removeMusic(musicInfo);
    }

    @Override
    public void pause() {
        control.pause();
    }

    @Override
    public void resume() {
        if(runnable != null){
            MessageCenter.getInstance().removeCallback(runnable);
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                control.resume();
            }
        };
        MessageCenter.getInstance().post(runnable);
    }

    @Override
    public void playPrevious() {
        if(runnable != null){
            MessageCenter.getInstance().removeCallback(runnable);
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                control.playPrevious();
            }
        };
        MessageCenter.getInstance().post(runnable);
    }

    @Override
    public void playNext() {
        if(runnable != null){
            MessageCenter.getInstance().removeCallback(runnable);
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                control.playNext();
            }
        };
        MessageCenter.getInstance().post(runnable);
    }

    @Override
    public LinkedList<MusicInfo> getPlayList() {
        return control.getPlayList();
    }

    @Override
    public long getDuration() {
        return control.getDuration();
    }

    @Override
    public int getPlayMode() {
        return control.getPlayMode();
    }

    @Override
    public boolean isPlaying() {
        return control.isPlaying();
    }

    @Override
    public boolean isPrepared() {
        return control.isPrepared();
    }

    @Override
    public int getCurrentMusicSize() {
        return control.getCurrentMusicSize();
    }

    @Override
    public int getCurrentIndex() {
        return control.getCurrentIndex();
    }

    @Override
    public boolean isCurrentLocal() {
        return control.isCurrentLocal();
    }

    @Override
    public long getPosition() {
        return control.getPosition();
    }

    @Override
    public void restore() {
        // Unlike the other posting methods, the previous task is not removed here; the field is
        // only repointed, so a later posting call can cancel a queued restore but not a task
        // queued before it.
        runnable = new Runnable() {
            @Override
            public void run() {
                control.restore();
            }
        };
        MessageCenter.getInstance().post(runnable);
    }

    @Override
    public void release() {
        control.release();
    }
}

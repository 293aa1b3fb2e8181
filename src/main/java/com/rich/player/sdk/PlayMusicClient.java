/*
 * Gives the app one process-wide facade that starts and binds MediaPlayerService, installs a
 * PlayerDispatcher wrapping MediaPlayerImpl as its engine once the binding connects, and then
 * forwards playback calls to it. Binding is asynchronous, so mediaPlayerService stays null after
 * init returns until onServiceConnected runs, and again after a disconnect. Every forwarding
 * method first checks that field; while it is null it sends INIT_SERVICE_HAS_NOT_INIT to the
 * registered callback, if any, and returns a sentinel: null for the list, -1 for numbers and false
 * for flags. Call setInitCallback before init so the success notice from onServiceConnected has a
 * receiver.
 */
package com.rich.player.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.rich.czlylibary.bean.MusicInfo;
import com.rich.player.dispatch.MessageCenter;
import com.rich.player.dispatch.PlayerDispatcher;
import com.rich.player.events.PlayEventHandler;
import com.rich.player.playback.MediaPlayerImpl;
import com.rich.player.playservice.MediaPlayerService;

import java.util.LinkedList;

public class PlayMusicClient {
    /**
     * Enum holder: the instance is built when Instance is first initialised, on the first
     * getInstance call, and the JVM's class initialisation makes that thread-safe.
     */
    private enum Instance {
        INSTANCE;
        private PlayMusicClient playMusicManager = new PlayMusicClient();
        public PlayMusicClient getInstance() {
            return playMusicManager;
        }
    }


    public static PlayMusicClient getInstance() {
        return Instance.INSTANCE.getInstance();
    }

    /**
     * Android delivers these callbacks on the main thread; they are the only places that set or
     * clear mediaPlayerService.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // This cast relies on the service running in the same process and returning its
            // LocalBinder.
            MediaPlayerService.LocalBinder binder = (MediaPlayerService.LocalBinder) service;
            mediaPlayerService = binder.getService(); //拿到服务中的代理

            // A new engine is built on each connection, so a reconnect gets a fresh dispatcher,
            // and its state is then filled in by init.
            mediaPlayerService.setPlaybackEngine(new PlayerDispatcher(new MediaPlayerImpl(mediaPlayerService.getApplicationContext())));

            // Order matters: init calls restore on the engine, which must already be installed by
            // the line above.
            mediaPlayerService.init();
            if (callback != null) {
                callback.callback(INIT_SERVICE_SUCCESS,"success");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Once this is cleared, every forwarding method reports INIT_SERVICE_HAS_NOT_INIT
            // until the binding reconnects.
            mediaPlayerService = null;
            if (callback != null) {
                callback.callback(INIT_SERVICE_DISCONNECTED,"disconnected");
            }
        }
    };

    private MediaPlayerService mediaPlayerService;
    /**
     * These three codes are the first argument to InitPlayerServiceCallback.callback; the second
     * is a readable message.
     */
    public final static String INIT_SERVICE_HAS_NOT_INIT = "init_service_has_not_init";
    public final static String INIT_SERVICE_SUCCESS = "init_service_success";

    public final static String INIT_SERVICE_DISCONNECTED = "init_service_disconnected";
    /**
     * Holds only one callback; setInitCallback replaces any earlier one, and null turns the
     * notices off.
     */
    private InitPlayerServiceCallback callback;

    /**
     * 初始化SDK
     */
    public PlayMusicClient init(Context context) {
        //初始化消息发送方
        MessageCenter.getInstance();
        // Uses an explicit intent built on the application context, so the target component is
        // fixed to MediaPlayerService.
        Intent intent = new Intent(context.getApplicationContext(), MediaPlayerService.class);//真实使用的服务

        // Starting the service as well as binding it keeps it running after all clients unbind.
        // The binding itself is tied to the application context, not to the context passed in.
        context.startService(intent);
        //将app与服务bind，相当于在服务和app中分别创建了代理类进行交互,代理分别是应用中的connection和服务中的binder
        context.getApplicationContext().bindService(intent, connection,  Context.BIND_AUTO_CREATE);
        // Returns this so a call to setInitCallback can be chained; the service is not connected
        // yet at this point.
        return this;
    }

    /**
     * Listeners are kept by the PlayEventHandler singleton and do not need the service, so they
     * can be registered before init.
     */
    public void registerPlayEventListener(IPlayEventListener listener) {
        PlayEventHandler.getInstance().addListener(listener);
    }

    public void unRegisterPlayEventListener(IPlayEventListener listener) {
        PlayEventHandler.getInstance().removeListener(listener);
    }

    /**
     * 初始化服务回调
     */
    public PlayMusicClient setInitCallback(InitPlayerServiceCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Same guard as every method below: with no connected service, report
     * INIT_SERVICE_HAS_NOT_INIT and do nothing.
     */
    public void setVolume(float volume) {
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return;
        }
        mediaPlayerService.setVolume(volume);
    }

    /**
     * Hands the whole list, the chosen track and its index to the engine's playList.
     */
    public void play(LinkedList<MusicInfo> playingMusics, MusicInfo curMusic, int pos) {
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return;
        }
        mediaPlayerService.play(playingMusics, curMusic, pos);
    }

    public void play(MusicInfo curMusic,boolean inList) {
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return;
        }
        mediaPlayerService.play(curMusic, inList);
    }

    /**
     * With no arguments this resumes the current track rather than starting a new one.
     */
    public void play() {
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return;
        }
        mediaPlayerService.resume();
    }

    public void pause() {
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return;
        }
        mediaPlayerService.pause();
    }

    public void preSong() {
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return;
        }
        mediaPlayerService.playPrevious();
    }

    public void next() {
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return;
        }
        mediaPlayerService.playNext();
    }

    public void stop() {
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return;
        }
        mediaPlayerService.stop();
    }

    public void seek(long pos) {
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return;
        }
        mediaPlayerService.seekTo(pos);
    }

    /**
     * 获取当前播放列表信息
     */
    public LinkedList<MusicInfo> getPlayingMusic() {
        // Returns null when not connected, so callers must check before iterating.
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return null;
        }
        return mediaPlayerService.getPlayingMusic();
    }

    /**
     * 获取当前播放时长
     */
    public long getDuration() {
        // -1 stands for "service not connected" here and in the other numeric getters.
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return -1;
        }
        return mediaPlayerService.getDuration();
    }

    /**
     * 获取当前播放模式
     */
    public int getRepeatMode() {
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return -1;
        }
        return mediaPlayerService.getRepeatMode();
    }

    /**
     * 判断当前是否在播放
     */
    public boolean isPlaying() {
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return false;
        }
        return mediaPlayerService.isPlaying();
    }

    /**
     * 判断当前是否处于初始化中
     */
    public boolean isPreparing() {
        // Forwards to the service's isPreparing, which reports the engine's isPrepared flag.
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return false;
        }
        return mediaPlayerService.isPreparing();
    }

    /**
     * 当前播放列表大小
     */
    public int getPlaySize() {
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return -1;
        }
        return mediaPlayerService.getPlaySize();
    }

    /**
     * Index of the current track in the play list, or -1 when not connected.
     */
    public int getPlayPos() {
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return -1;
        }
        return mediaPlayerService.getPlayPos();
    }

    public void setRepeatMode(int repeatMode) {
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return;
        }
        mediaPlayerService.setRepeatMode(repeatMode);
    }

    public boolean isMusicLocal() {
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return false;
        }
        return mediaPlayerService.isMusicLocal();
    }

    /**
     * Returns false both when the service is missing and when the engine declines the removal.
     */
    public boolean removeMusic(MusicInfo musicInfo) {
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return false;
        }
        return mediaPlayerService.removeMusic(musicInfo);
    }

    /**
     * Current playback position from the engine's getPosition, or -1 when not connected.
     */
    public long getCurPlayingTime() {
        if (mediaPlayerService == null) {
            if (callback != null) {
                callback.callback(INIT_SERVICE_HAS_NOT_INIT,"请先初始化SDK");
            }
            return -1;
        }
        return mediaPlayerService.getCurPlayingTime();
    }
}

/*
 * Turns player state changes into calls on registered IPlayEventListener objects. The static post
 * methods may be called from any thread: each wraps an integer code, and for some a text, in a
 * Message sent to the shared handler. handleMessage then calls the matching listener method on the
 * handler's looper thread for every listener registered at that moment.
 */
package com.rich.player.events;

import android.os.Handler;
import android.os.Message;

import com.rich.player.sdk.IPlayEventListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class PlayEventHandler extends Handler {

    /**
     * Created with the no-argument Handler constructor, so messages are handled on the looper of
     * the thread that first calls getInstance; that thread must have a looper.
     */
    private static volatile PlayEventHandler instance;
    /**
     * Copy-on-write so listeners can be added or removed, even from inside a callback, while
     * handleMessage iterates over a snapshot.
     */
    private CopyOnWriteArrayList<IPlayEventListener> listeners = new CopyOnWriteArrayList<>();

    public static PlayEventHandler getInstance(){
        if(instance == null){
            synchronized (PlayEventHandler.class){
                if(instance == null){
                    instance = new PlayEventHandler();
                    return instance;
                }
            }
        }
        return instance;
    }

    public static void postError(String msg){
        getInstance().obtainMessage(4, msg).sendToTarget();
    }

    public static void postEmptyPlaylist(){
        getInstance().obtainMessage(0).sendToTarget();
    }

    public static void postBuffer(String msg){
        getInstance().obtainMessage(6, msg).sendToTarget();
    }

    public static void postPlaying(){
        getInstance().obtainMessage(1).sendToTarget();
    }

    public static void postOther(String msg){
        getInstance().obtainMessage(5, msg).sendToTarget();
    }

    public static void postPause(){
        getInstance().obtainMessage(2).sendToTarget();
    }

    public static void postChange(){
        getInstance().obtainMessage(3).sendToTarget();
    }

    public void addListener(IPlayEventListener listener){
        listeners.add(listener);
    }

    public void removeListener(IPlayEventListener listener){
        listeners.remove(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what){
            case 0:
                for(IPlayEventListener listener : listeners){
                    listener.onOtherMessage("0", "播放列表为空！");
                }
                break;
            case 4:
                for(IPlayEventListener listener : listeners){
                    listener.onPlayError("4", msg.obj.toString());
                }
                break;
            case 5:
                for(IPlayEventListener listener : listeners){
                    listener.onOtherMessage("5", msg.obj.toString());
                }
                break;
            case 6:
                for(IPlayEventListener listener : listeners){
                    listener.onBufferChange(msg.obj.toString());
                }
                break;
            case 1:
                for(IPlayEventListener listener : listeners){
                    listener.onPlaying();
                }
                break;
            case 2:
                for(IPlayEventListener listener : listeners){
                    listener.onPlayPause();
                }
                break;
            case 3:
                for(IPlayEventListener listener : listeners){
                    listener.onPlayChange();
                }
                break;
            default:
                break;
        }
    }
}

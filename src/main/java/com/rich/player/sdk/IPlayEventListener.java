package com.rich.player.sdk;

/**
 * Player events, delivered by PlayEventHandler on the main thread.
 */
public interface IPlayEventListener {
    void onOtherMessage(String code, String msg);

    void onPlayError(String code, String msg);

    void onBufferChange(String percent);

    void onPlaying();

    void onPlayPause();

    void onPlayChange();
}

package com.rich.player.sdk;

/**
 * Result of binding the player service: code is one of PlayMusicClient's INIT_SERVICE_* values.
 */
public interface InitPlayerServiceCallback {
    void callback(String code, String msg);
}

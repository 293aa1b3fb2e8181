package com.zalmevik.hiphone.webappbase.listener;

/** Asked to play the next video when one ends. */
public interface PlayNextListerner {
    void playNext();
}

package com.tencent.ai.tvs.core.common;

/**
 * Config for TTS playback.
 */
public class TVSTTSConfig {
    /// the volume of TTS
    public int volume;

    /// the speed of TTS
    public int speed;
}

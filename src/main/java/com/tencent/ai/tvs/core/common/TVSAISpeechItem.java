package com.tencent.ai.tvs.core.common;

/**
 * One speaking voice ("发音人") a bot or device offers.
 */
public class TVSAISpeechItem {
    public String speechID;

    public String speechName;

    /** "1" when this is the bot's default voice. */
    public String isDefaultOption;

    public TVSTTSConfig ttsConfig;
}

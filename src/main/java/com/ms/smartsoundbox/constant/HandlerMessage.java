/*
 * Int message codes: four play modes sit in the 0x400 block and four floating-poster states in the
 * 0x200 block, so one switch on the value can separate the two groups.
 */
package com.ms.smartsoundbox.constant;

public class HandlerMessage {

    public static final int PLAY_IN_ORDER = 0x400;  //顺序播放
    public static final int PLAY_SINGLE_CIRCLE = 0x401;  //单曲循环
    public static final int PLAY_RANDOM = 0x402;  //随机播放
    public static final int PLAY_CIRCLE = 0x403;  //列表循环


    public static final int FLOATING_NO_POSTER = 0x200;
    public static final int FLOATING_POSTER = 0x201;
    public static final int FLOATING_START_ROTATE = 0x202;
    public static final int FLOATING_STOP_ROTATE = 0x203;

}

package com.ms.smartsoundbox.music.qq;

/**
 * Answer of a JS call made from native code into the QQ music page.
 */
public interface IJsCallBackListener {
    void onJsCallBack(int result);
}

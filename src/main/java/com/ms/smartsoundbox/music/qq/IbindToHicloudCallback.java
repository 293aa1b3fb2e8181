package com.ms.smartsoundbox.music.qq;

/**
 * Result of binding the QQ music login to the HiCloud account.
 */
public interface IbindToHicloudCallback {
    void bindToHiCloud(boolean ok, int errCode);
}

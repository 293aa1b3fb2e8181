package com.tencent.ai.tvs.core.common;

/**
 * Kind of binding between an account and a device.
 */
public enum TVSDeviceBindType {
    TVS_SPEAKER
}

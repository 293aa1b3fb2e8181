package com.ms.smartsoundbox.utils;

/**
 * Guards buttons against quick repeated clicks.
 */
public class MultiClickUtils {
    private static final long MIN_CLICK_INTERVAL = 1000;
    private static long sLastClickTime;

    /**
     * @return true when enough time has passed since the last allowed click (the click may go on)
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - sLastClickTime >= MIN_CLICK_INTERVAL) {
            sLastClickTime = now;
            return true;
        }
        return false;
    }
}

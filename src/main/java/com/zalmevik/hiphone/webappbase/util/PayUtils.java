package com.zalmevik.hiphone.webappbase.util;

import java.util.Locale;

/** Money helpers of the pay call. */
public class PayUtils {
    /** An amount in fen as yuan text with two decimals, e.g. 1234 gives "12.34". */
    public static String formatMoneyNoChineseWord(long fen) {
        return String.format(Locale.US, "%d.%02d", fen / 100, Math.abs(fen % 100));
    }
}

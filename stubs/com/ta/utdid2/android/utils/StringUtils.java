// Stand-in for com.ta.utdid2.android.utils.StringUtils (Alibaba UTDID helper, not served).
package com.ta.utdid2.android.utils;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return str == null || str.length() <= 0;
    }
}

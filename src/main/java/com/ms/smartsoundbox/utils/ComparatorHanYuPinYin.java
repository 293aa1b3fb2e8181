/*
 * Base for comparators that order items by pinyin; subclasses write compare and can use
 * convertToHanYuPinYinString as the sort key.
 */
package com.ms.smartsoundbox.utils;

import java.util.Comparator;

import net.sourceforge.pinyin4j.PinyinHelper;

public abstract class ComparatorHanYuPinYin<DATA> implements Comparator<DATA> {
    public String convertToHanYuPinYinString(String str) {
        if (str == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < str.length(); i++) {
            // Returns null for a character with no reading, such as an ASCII letter, which is kept
            // as it is. A character with several readings gets all of them appended.
            String[] hanyu = PinyinHelper.toHanyuPinyinStringArray(str.charAt(i));

            if (hanyu == null || hanyu.length <= 0) {
                sb.append(str.charAt(i));
            } else {
                /**
                 * 将该字的所有拼音读音依次拼接起来
                 */
                for (String per : hanyu) {
                    sb.append(per);
                }
            }
        }

        String pinyin = sb.toString();
        if (pinyin != null) {
            // Makes kept letters compare without regard to case: "Ab" becomes "ab".
            pinyin = pinyin.toLowerCase();
        }

        return pinyin;
    }
}

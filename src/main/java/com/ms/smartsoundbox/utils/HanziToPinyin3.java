package com.ms.smartsoundbox.utils;

/**
 * Upper-case pinyin spelling of a text (non-Chinese characters kept), used to sort and group
 * brand names by first letter. The conversion is ComparatorHanYuPinYin's.
 */
public class HanziToPinyin3 extends ComparatorHanYuPinYin<String> {
    private static HanziToPinyin3 sInstance;

    public static synchronized HanziToPinyin3 getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin3();
        }
        return sInstance;
    }

    public String getSpell(String text) {
        return convertToHanYuPinYinString(text).toUpperCase();
    }

    @Override
    public int compare(String o1, String o2) {
        return getSpell(o1).compareTo(getSpell(o2));
    }
}

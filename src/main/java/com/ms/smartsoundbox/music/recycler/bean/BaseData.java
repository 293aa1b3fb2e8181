/*
 * Builds hard-coded Data lists that describe which template rows to show, each entry carrying a
 * SHOW_TYPE and a size. getData lazily fills one shared static instance and returns it on every
 * later call. getSearchData builds a fresh two-entry list on each call, and getLoopData returns
 * one new entry. Callers read the public data list directly; its elements are Data objects held as
 * Object.
 */
package com.ms.smartsoundbox.music.recycler.bean;

import java.util.ArrayList;
import java.util.List;

public class BaseData extends BaseBean {
    /**
     * Elements are added as Data instances; the list type is Object.
     */
    public List<Object> data;
    /**
     * Shared cache, filled by initData and returned by getData; it stays null until the first
     * getData or initData call.
     */
    public static BaseData mData;

    /**
     * Replaces mData with a new instance holding six entries in this order: SHOW_TYPE 5600, 5604,
     * 5603, 5601, 5602, 5600, with sizes 3, 5, 6, 6, 7, 3. Calling it again discards the earlier
     * list.
     */
    public static void initData() {
        Data five = new Data();
        five.SHOW_TYPE = 5600;
        five.size = 3;

        Data five2 = new Data();
        five2.SHOW_TYPE = 5604;
        five2.size = 5;

        Data five3 = new Data();
        five3.SHOW_TYPE = 5603;
        five3.size = 6;

        Data five4 = new Data();
        five4.SHOW_TYPE = 5601;
        five4.size = 6;

        Data five5 = new Data();
        five5.SHOW_TYPE = 5602;
        five5.size = 7;

        Data one = new Data();
        one.SHOW_TYPE = 5600;
        one.size = 3;

        Data five6 = new Data();
        five6.SHOW_TYPE = 9;
        five6.size = 5;

        Data five7 = new Data();
        five7.SHOW_TYPE = 8;
        five7.size = 8;

        // Only the six objects added below go into the list; five6 and five7 are built but never
        // added here.
        mData = new BaseData();
        mData.data = new ArrayList<>();
        mData.data.add(five);
        mData.data.add(five2);
        mData.data.add(five3);
        mData.data.add(five4);
        mData.data.add(five5);
        mData.data.add(one);

    }

    /**
     * Lazy init: the first call runs initData, and every later call returns that same object, so
     * edits a caller makes to its list are seen by all later callers.
     */
    public static BaseData getData() {
        if (mData == null) {
            initData();
        }
        return mData;
    }

    /**
     * The local mData shadows the static field, so this never touches the cached list; each call
     * returns a new object holding SHOW_TYPE 9 (size 5) then 8 (size 8).
     */
    public static BaseData getSearchData() {
        Data one = new Data();
        one.SHOW_TYPE = 9;
        one.size = 5;

        Data one2 = new Data();
        one2.SHOW_TYPE = 8;
        one2.size = 8;
        BaseData mData = new BaseData();
        mData.data = new ArrayList<>();
        mData.data.add(one);
        mData.data.add(one2);
        return mData;
    }

    /**
     * Returns a new single entry with SHOW_TYPE 6 and size 7 on each call.
     */
    public static Data getLoopData() {
        Data data = new Data();
        data.SHOW_TYPE = 6;
        data.size = 7;
        return data;
    }
}

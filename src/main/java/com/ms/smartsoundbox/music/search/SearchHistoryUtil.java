/*
 * Keeps per-user search history in a content provider reached through DBProvider. Rows are keyed
 * by customer ID, history type and word, and sorted by a time column. One shared instance serves
 * every type: getInstance rewrites the static type and customer ID on each call, so each operation
 * uses the values from the most recent getInstance. Without sign-on info the customer ID is null,
 * so save, remove and clear do nothing and load returns an empty list.
 */
package com.ms.smartsoundbox.music.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.ms.smartsoundbox.SmartBoxApplication;
import com.ms.smartsoundbox.utils.DBProvider;
import com.ms.smartsoundbox.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryUtil {

    private static final String TAG = SearchHistoryUtil.class.getSimpleName() + "Tag";
    private static String mCustomerId;
    private static Context mContext;
    private static SearchHistoryUtil historyUtil;
    private static String mType;

    private SearchHistoryUtil() {
    }


    public static SearchHistoryUtil getInstance(TYPE type) {
        // Set on every call, not only on first creation, so a later getInstance with another TYPE
        // changes what the shared instance reads and writes.
        mType = type.getValue();
        if (SmartBoxApplication.getInstance().getSignonInfo() != null) {
            // Refreshed on each call, so history follows whoever is signed on at that moment.
            mCustomerId = SmartBoxApplication.getInstance().getSignonInfo().getCustomerId() + "";
        } else {
            mCustomerId = null;
        }

        if (historyUtil == null) {
            historyUtil = new SearchHistoryUtil();
            // The application context is taken once, on first creation, and kept for all later
            // calls.
            mContext = SmartBoxApplication.getAppContext();
        }

        return historyUtil;
    }

    public void save(String keyword) {
        try {
            Logger.d(TAG, "save(String keyword = " + keyword + ")");
            if (TextUtils.isEmpty(keyword)) {
                return;
            }

            if (TextUtils.isEmpty(mCustomerId)) {
                Logger.d(TAG, "mCustomerId is null");
                return;
            }

            Uri uri = DBProvider.getHistoryUri(mCustomerId);
            /*先判断是否有重复的*/
            Cursor cursor = mContext.getContentResolver().query(uri, null,
                    "customerID = ? and type= ? and word = ? ",
                    new String[]{mCustomerId, mType, keyword}
                    , "time desc");

            // Each customer, type and word combination is kept as one row. A new word is inserted;
            // a repeated one only gets its time set to now, which moves it to the top of load's
            // time-descending order.
            if (cursor.getCount() == 0) {
                ContentValues values = new ContentValues();
                values.put("customerID", mCustomerId);
                values.put("word", keyword);
                values.put("type", mType);
                values.put("time", System.currentTimeMillis());
                // Inserts go to DBProvider.HISTORY_URI, while the query, update and delete calls
                // use the per-customer URI.
                mContext.getContentResolver().insert(DBProvider.HISTORY_URI, values);
            } else {
                ContentValues values = new ContentValues();
                values.put("customerID", mCustomerId);
                values.put("word", keyword);
                values.put("type", mType);
                values.put("time", System.currentTimeMillis());
                mContext.getContentResolver().update(uri, values,
                        "customerID = ? and type= ? and word = ? ",
                        new String[]{mCustomerId, mType, keyword});
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public List<String> load() {
        Logger.d(TAG, "load()");
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(mCustomerId)) {
            Logger.d(TAG, "mCustomerId is null");
            return list;
        }
        Uri uri = DBProvider.getHistoryUri(mCustomerId);
        // The limit clause rides on the sort-order argument, which gives the 10 newest words for
        // this customer and type.
        Cursor cursor = mContext.getContentResolver().query(uri, null,
                "customerID= ? and type= ?  ",
                new String[]{mCustomerId, mType}
                , "time desc limit 0,10");
        if (cursor == null) return list;
        while (cursor.moveToNext()) {
            String customerId = cursor.getString(cursor.getColumnIndex("customerID"));
            String word = cursor.getString(cursor.getColumnIndex("word"));
            list.add(word);
        }
        cursor.close();
        return list;
    }

    public void remove(String word) {
        Logger.d(TAG, "remove key = " + word);
        if (TextUtils.isEmpty(mCustomerId)) {
            Logger.d(TAG, "mCustomerId is null");
            return;
        }
        Uri uri = DBProvider.getHistoryUri(mCustomerId);
        mContext.getContentResolver().delete(uri,
                "customerID = ? and type= ? and word = ? ",
                new String[]{mCustomerId, mType, word}
        );
    }

    public void clear() {
        Logger.d(TAG, "clear()");
        if (TextUtils.isEmpty(mCustomerId)) {
            Logger.d(TAG, "mCustomerId is null");
            return;
        }
        Uri uri = DBProvider.getHistoryUri(mCustomerId);

        mContext.getContentResolver().delete(uri,
                "customerID = ? and type= ? "
                , new String[]{mCustomerId, mType});
    }

    /**
     * Each constant's value is the string stored in the type column, so MUSIC and SKILL histories
     * are kept apart.
     */
    public enum TYPE {
        MUSIC("music"), SKILL("skill");

        private String value;

        private TYPE(String value) {
            this.value = value;
        }


        public String getValue() {
            return value;
        }
    }
}

/*
 * Content provider that exposes DBHelper's history table through two URI forms: the table URI, and
 * the table URI plus one path segment. onCreate opens one writable database, which query, insert,
 * update and delete then share. Both URI forms run the same table operation with the caller's
 * selection; the extra segment only changes the MIME type and does not pick rows. Insert accepts
 * only the table URI and replaces any row whose key already exists.
 */
package com.ms.smartsoundbox.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DBProvider extends ContentProvider {

    private static final String AUTHORIY = "com.ms.smartsoundbox";

    private static final String CONTENT = "content://";

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.ms.smartsoundbox";
    public static final String CONTENT_TYPE_ITEM = "vnd.android.cursor.item/vnd.com.ms.smartsoundbox";

    public static final Uri HISTORY_URI = Uri.parse(CONTENT + AUTHORIY + "/history");


    /**
     * Maps the table URI to HISTORY_INFO and the table URI plus any single segment to
     * HISTORY_INFO_ITEM; anything else gives NO_MATCH.
     */
    static UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static final int HISTORY_INFO = 1;
    static final int HISTORY_INFO_ITEM = 2;


    static {
        uriMatcher.addURI(AUTHORIY, DBHelper.TABLE_HISTORY, HISTORY_INFO);
        uriMatcher.addURI(AUTHORIY, DBHelper.TABLE_HISTORY + "/*", HISTORY_INFO_ITEM);
    }

    /**
     * A null or empty id gives the table URI; otherwise the id is appended as one segment, so "42"
     * gives the table URI plus "/42".
     */
    public static Uri getHistoryUri(String id) {
        if (id == null || id.isEmpty()) {
            return Uri.parse(CONTENT + AUTHORIY + "/" + DBHelper.TABLE_HISTORY);
        } else {
            return Uri.parse(CONTENT + AUTHORIY + "/" + DBHelper.TABLE_HISTORY + "/" + id);
        }
    }

    private SQLiteDatabase mDatabase;

    @Override
    public boolean onCreate() {
        DBHelper dbHelper = new DBHelper(getContext());
        // On first use, opening the database runs DBHelper.onCreate to create it; this one handle
        // then serves every later call.
        mDatabase = dbHelper.getWritableDatabase();

        return true;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        Cursor cursor = null;
        // A URI that matches neither case skips the switch, and the method returns null instead of
        // a cursor.
        switch (uriMatcher.match(uri)) {
            case HISTORY_INFO:
                cursor = mDatabase.query(DBHelper.TABLE_HISTORY, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case HISTORY_INFO_ITEM:
                // The segment after history is ignored; the caller's selection alone decides which
                // rows come back.
                cursor = mDatabase.query(DBHelper.TABLE_HISTORY, projection, selection, selectionArgs, null, null, sortOrder);
                break;
        }

        return cursor;
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        String type;
        switch (uriMatcher.match(uri)) {

            case HISTORY_INFO:
                type = DBProvider.CONTENT_TYPE;
                break;
            case HISTORY_INFO_ITEM:
                type = DBProvider.CONTENT_TYPE_ITEM;
                break;
            default:
                // An unknown URI throws here, while the other methods return an empty result for
                // it.
                throw new RuntimeException("错误的Uri");
        }

        return type;
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        Uri insertedUri = null;
        long rowId = 0L;
        switch (uriMatcher.match(uri)) {

            case HISTORY_INFO:
                // CONFLICT_REPLACE deletes any row with the same customer, type and word and
                // inserts the new one, so the new row id can differ from the old row's.
                rowId = mDatabase.insertWithOnConflict(DBHelper.TABLE_HISTORY, null, values, SQLiteDatabase.CONFLICT_REPLACE);
                insertedUri = Uri.parse(CONTENT + AUTHORIY + "/" + DBHelper.TABLE_HISTORY + "/" + rowId);
                break;

        }

        // rowId stays 0 for any URI other than the table URI, and insertWithOnConflict returns -1
        // on failure, so both cases throw instead of returning a URI.
        if (rowId > 0) {
            return insertedUri;
        } else {
            throw new IllegalArgumentException("failed to inseert row into" + uri);
        }

    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        int deleteRows = 0;
        // A URI that matches neither case deletes nothing and returns 0.
        switch (uriMatcher.match(uri)) {
            case HISTORY_INFO:
                deleteRows = mDatabase.delete(DBHelper.TABLE_HISTORY, selection, selectionArgs);
                break;
            case HISTORY_INFO_ITEM:
                deleteRows = mDatabase.delete(DBHelper.TABLE_HISTORY, selection, selectionArgs);
                break;

        }

        return deleteRows;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        int updateRows = 0;
        // As in delete, both URI forms apply the caller's selection to the whole table, and an
        // unmatched URI returns 0.
        switch (uriMatcher.match(uri)) {
            case HISTORY_INFO:
                updateRows = mDatabase.update(DBHelper.TABLE_HISTORY, values, selection, selectionArgs);
                break;
            case HISTORY_INFO_ITEM:
                updateRows = mDatabase.update(DBHelper.TABLE_HISTORY, values, selection, selectionArgs);
                break;

        }
        return updateRows;
    }
}

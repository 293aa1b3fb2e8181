/*
 * Creates the soundbox.db SQLite database with one history table of words, keyed by customer, type
 * and word, plus a time column; DBProvider opens it through this helper.
 */
package com.ms.smartsoundbox.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

public class DBHelper extends SQLiteOpenHelper {


    /**
     * onUpgrade is empty, so when a database at an older version is opened, the stored tables stay
     * as they are.
     */
    private static final int DB_VERSION = 2;
    public static final String TABLE_HISTORY = "history";

    public static final String COLUMN_CUSTOMERID = "customerID";
    public static final String COLUMN_TYPE = "type";
    public static final String COLUMN_WORD = "word";
    public static final String COLUMN_TIME = "time";

    /**
     * A value for the type column.
     */
    public static final String TYPE_MUSIC = "music";
    /**
     * The composite key allows one row per customer, type and word. With DBProvider's replacing
     * insert, adding ("c1", music, "jazz") twice leaves one row holding the later time.
     */
    public static final String HISTORY_TABLE_SQL = "create table " +
            TABLE_HISTORY + " (" +
            COLUMN_CUSTOMERID + " text, " +
            COLUMN_TYPE + " text, " +
            COLUMN_WORD + " text ," +
            COLUMN_TIME + " integer, " +
            "PRIMARY KEY( " + COLUMN_CUSTOMERID + "," + COLUMN_TYPE + "," + COLUMN_WORD + ")" +
            ")";


    private static final String DB_NAME = "soundbox.db";

    public DBHelper(@Nullable Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(HISTORY_TABLE_SQL);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}

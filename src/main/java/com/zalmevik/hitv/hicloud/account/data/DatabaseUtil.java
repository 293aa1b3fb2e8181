package com.zalmevik.hitv.hicloud.account.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalmevik.hitv.hicloud.account.AccountApplication;

/**
 * The accounts signed on from this phone (login name and password), in SQLite. updatePassword
 * with an empty name clears every saved password (sign-out).
 */
public class DatabaseUtil extends SQLiteOpenHelper {
	private static DatabaseUtil sConnection;

	public DatabaseUtil() {
		this(AccountApplication.getContext());
	}

	private DatabaseUtil(Context context) {
		super(context, "hitv_account.db", null, 1);
	}

	public static synchronized DatabaseUtil getConnection(Context context) {
		if (sConnection == null) {
			sConnection = new DatabaseUtil(context.getApplicationContext());
		}
		return sConnection;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE login (NAME TEXT PRIMARY KEY, PASSWORD TEXT, LOGINTIME INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Saves (or replaces) the login as the latest one. */
	public void insertLogin(String name, String password) {
		ContentValues values = new ContentValues();
		values.put("NAME", name);
		values.put("PASSWORD", password);
		values.put("LOGINTIME", System.currentTimeMillis());
		getWritableDatabase().insertWithOnConflict("login", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updatePassword(String name, String password) {
		ContentValues values = new ContentValues();
		values.put("PASSWORD", password);
		if (name == null || name.length() == 0) {
			getWritableDatabase().update("login", values, null, null);
		} else {
			getWritableDatabase().update("login", values, "NAME=?", new String[] { name });
		}
	}
}

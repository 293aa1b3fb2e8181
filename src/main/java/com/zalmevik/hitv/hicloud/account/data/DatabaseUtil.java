package com.zalmevik.hitv.hicloud.account.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalmevik.hitv.hicloud.account.AccountApplication;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The accounts signed on from this phone (login name and the password's SHA-256 digest, never the
 * password itself), in SQLite. updatePassword with an empty name clears every saved password
 * (sign-out).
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
		values.put("PASSWORD", digest(password));
		values.put("LOGINTIME", System.currentTimeMillis());
		getWritableDatabase().insertWithOnConflict("login", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updatePassword(String name, String password) {
		ContentValues values = new ContentValues();
		values.put("PASSWORD", digest(password));
		if (name == null || name.length() == 0) {
			getWritableDatabase().update("login", values, null, null);
		} else {
			getWritableDatabase().update("login", values, "NAME=?", new String[] { name });
		}
	}

	/** The password's SHA-256 digest in hex; an empty password (a cleared one) stays empty. */
	private static String digest(String password) {
		if (password == null || password.length() == 0) {
			return password;
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}

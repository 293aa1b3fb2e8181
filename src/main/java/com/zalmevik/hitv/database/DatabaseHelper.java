/*
 * Creates and versions the SQLite file that holds downloads. It has three tables, and each is
 * built from a column array by createTable, which puts an autoincrement key in front. Because
 * readers index columns by position, the order of each array fixes those positions: a column
 * inserted mid-array would shift every later one. Any version change drops all three tables and
 * recreates them empty.
 */
package com.zalmevik.hitv.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The download database: DownloadTask (one row per task), DownloadingThread (one row per part, read
 * by position: THREADID, TASKID, STARTPOS, LENGTH, DOWNLOADSIZE) and NotifyTask (read by position in
 * the order below).
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	public static final String DB_NAME = "hitv_download.db";
	/**
	 * Raising this runs onUpgrade, which discards every stored task, part and notify row instead
	 * of migrating them.
	 */
	private static final int DB_VERSION = 1;

	private static final String[] TASK_COLUMNS = { "APPID INTEGER", "APPNAME TEXT", "APPSIZE INTEGER",
			"APPVERSION TEXT", "APKVERSION TEXT", "APPPACKNAME TEXT", "APPICONURL TEXT", "ICONCACHEPATH TEXT",
			"APPDOWNLOADURL TEXT", "DEVELOPER TEXT", "SAVEPATH TEXT", "FILENAME TEXT", "DOWNLOADSTATUS INTEGER",
			"INSTALLSTATUS INTEGER", "THREADSIZE INTEGER", "LOGINNAME TEXT", "SUBSCRIBERID INTEGER",
			"DOWNLOADSIZE INTEGER", "CREATEDATE INTEGER", "ENDDATE INTEGER", "DOWNLOADTYPE INTEGER",
			"STORETYPE INTEGER", "ERRORCODE INTEGER", "GENREINFO TEXT", "SESSIONID TEXT", "NETWORKFLAG INTEGER",
			"ISPATCHTASK INTEGER", "PATCHURL TEXT", "PATCHSAVEPATH TEXT", "PATCHFILENAME TEXT",
			"PATCHFILESIZE INTEGER", "PATCHMD5 TEXT", "SIGNMD5 TEXT", "TARGETAPKPATCHVERSION INTEGER",
			"ISAPPOINTMENTTASK INTEGER", "APPOINTMENTNUMS INTEGER", "APPOINTMENTBEGINTIME INTEGER",
			"DESCRIPTION TEXT", "APPOINTMENTURL TEXT", "EXTRAINFO TEXT" };
	/**
	 * createTable puts THREADID in front of these four, giving the five positions the class
	 * comment lists.
	 */
	private static final String[] THREAD_COLUMNS = { "TASKID INTEGER", "STARTPOS INTEGER", "LENGTH INTEGER",
			"DOWNLOADSIZE INTEGER" };
	private static final String[] NOTIFY_COLUMNS = { "APPID INTEGER", "APPNAME TEXT", "APPSIZE INTEGER",
			"APPVERSION TEXT", "APKVERSION TEXT", "APPPACKNAME TEXT", "APPICONURL TEXT", "DEVELOPER TEXT",
			"ACTIONTYPE INTEGER", "LOGINNAME TEXT", "SUBSCRIBERID INTEGER", "CREATEDATE INTEGER" };

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/** CREATE TABLE with an autoincrement key column first, then the given columns in order. */
	static String createTable(String table, String key, String[] columns) {
		// Example: createTable("T", "ID", {"A TEXT"}) yields CREATE TABLE IF NOT EXISTS T (ID
		// INTEGER PRIMARY KEY AUTOINCREMENT, A TEXT). IF NOT EXISTS keeps a repeat run from
		// throwing when a table is already there.
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(table).append(" (").append(key)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT");
		for (String column : columns) {
			sql.append(", ").append(column);
		}
		return sql.append(")").toString();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(createTable("DownloadTask", "TASKID", TASK_COLUMNS));
		db.execSQL(createTable("DownloadingThread", "THREADID", THREAD_COLUMNS));
		// NotifyTask reuses the key name TASKID but is a separate table, so its ids are counted
		// independently of DownloadTask's.
		db.execSQL(createTable("NotifyTask", "TASKID", NOTIFY_COLUMNS));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The drops come before onCreate so the recreated tables get the current column lists; any
		// stored downloads are lost.
		db.execSQL("DROP TABLE IF EXISTS DownloadTask");
		db.execSQL("DROP TABLE IF EXISTS DownloadingThread");
		db.execSQL("DROP TABLE IF EXISTS NotifyTask");
		onCreate(db);
	}
}

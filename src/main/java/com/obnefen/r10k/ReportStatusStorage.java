/*
 * Persists a sent flag per file name in a one-table SQLite database. The constructor opens the
 * database once; if opening fails, db stays null and every later call logs a warning and stores
 * nothing or returns false, as it also does after close. storeFilenameSendStatus updates the row
 * when one exists and inserts one otherwise, and findStatusForFileName reports true only for an
 * existing row whose flag is non-zero.
 */
package com.obnefen.r10k;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ReportStatusStorage {
	private final static String LOG = "ReportSendStatusStorage";
	private final static String STATUS_COLUMN_FILENAME = "filename";
	private final static String STATUS_COLUMN_ISSENT = "issent";
	private final static String STATUS_TABLE_NAME = "reportsendstatuses";
	/**
	 * The file name is the primary key, so each file has at most one status row.
	 */
	private final static String STATUS_TABLE_CREATE = String.format("CREATE TABLE %s (%s TEXT PRIMARY KEY, %s INTEGER);",
			STATUS_TABLE_NAME, STATUS_COLUMN_FILENAME,
			STATUS_COLUMN_ISSENT);
	private final static String DATABASE_NAME = "reportdata";
	private final static int DATABASE_VERSION = 1;
	private static final String SIMPLE_SELECT_TEMPLATE = "SELECT %s FROM %s WHERE %s=?";
	private static final String SELECT_STATUS = String.format(SIMPLE_SELECT_TEMPLATE, STATUS_COLUMN_ISSENT,
			STATUS_TABLE_NAME, STATUS_COLUMN_FILENAME);



	/**
	 * onCreate runs only when the database file is first made; onUpgrade only logs.
	 */
	static class MyOpenHelper extends SQLiteOpenHelper {
		MyOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(LOG, "onCreate");
			try {
				db.execSQL(STATUS_TABLE_CREATE);
				Log.w(LOG, "onCreate completed");
			} catch (SQLiteException e) {
				// A failed create is logged, not thrown; later queries then raise SQLiteException,
				// which each method catches.
				Log.w(LOG, "onCreate failed", e);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.d(LOG, "onUpgrade");
		}
	}

	private MyOpenHelper openHelper;
	private SQLiteDatabase db;

	public ReportStatusStorage(Context context) {
		Log.d(LOG, "Opening DB");
		openHelper = new MyOpenHelper(context);
		try {
			db = openHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			Log.w(LOG, "Unable to open database!");
		}
	}

	public void storeFilenameSendStatus(String filename, boolean sendStatus) {
		Log.d(LOG, "storing: " + filename + "->" + sendStatus);
		if (db == null) {
			Log.w(LOG, "Database instance is null, store ignored");
			return;
		}
		ContentValues values = new ContentValues();
		// The boolean is stored in the INTEGER column as 1 or 0.
		values.put(STATUS_COLUMN_ISSENT, sendStatus);
		String[] sel = new String[] { filename };
		try {
			final Cursor rawQuery = db.rawQuery(SELECT_STATUS, sel);
			final boolean exists = rawQuery.moveToNext();
			// The cursor is only needed to test for a row, so it is closed before writing.
			rawQuery.close();
			if (exists) {
				db.update(STATUS_TABLE_NAME, values, STATUS_COLUMN_FILENAME + "=?", sel);
				Log.d(LOG, "updated: " + filename + "->" + sendStatus);
			} else {
				// The file name is added only for inserts; an update matches on it through the
				// where clause.
				values.put(STATUS_COLUMN_FILENAME, filename);
				db.insert(STATUS_TABLE_NAME, null, values);
				Log.d(LOG, "inserted: " + filename + "->" + sendStatus);
			}
		} catch (SQLiteException e) {
			Log.w(LOG, "storing failed", e);
		}
		Log.d(LOG, "stored: " + filename + "->" + sendStatus);
	}

	public void removeStatusForFileName(String filename) {
		Log.d(LOG, "removing: " + filename);
		if (db == null) {
			Log.w(LOG, "Database instance is null, data not removed");
			return;
		}
		String[] sel = new String[] { filename };
		try {
			db.delete(STATUS_TABLE_NAME, STATUS_COLUMN_FILENAME + "=?", sel);
			Log.d(LOG, "removed: " + filename);
		} catch (SQLiteException e) {
			Log.w(LOG, "delete failed", e);
		}
	}

	public boolean findStatusForFileName(String filename) {
		Log.d(LOG, "searching: " + filename);
		if (db == null) {
			Log.w(LOG, "Database instance is null, find returned false");
			return false;
		}
		String[] sel = new String[] { filename };
		try {
			Cursor rawQuery = db.rawQuery(SELECT_STATUS, sel);
			boolean found = rawQuery.moveToNext();
			if (found) {
				// Column 0 is the sent flag; a missing row and a stored false both give false.
				found = rawQuery.getInt(0) != 0;
			}
			rawQuery.close();
			Log.d(LOG, "searching, found: " + filename + "->" + found);
			return found;
		} catch (SQLiteException e) {
			Log.w(LOG, "select failed", e);
			return false;
		}
	}


	public void close() {
		Log.d(LOG, "Closing DB");
		if (db != null) {
			db.close();
		}
		openHelper.close();
		// Clearing db sends later store, remove and find calls down their null-database path.
		db = null;
		openHelper = null;
	}
}

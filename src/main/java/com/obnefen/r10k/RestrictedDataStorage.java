package com.obnefen.r10k;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stores the restricted areas of the standard configurations (one row per area: profile, segment
 * and the data id range) in a SQLite table, and reads them back per profile. If the database could
 * not be opened, every method logs and becomes a no-op or returns an empty result.
 */
public class RestrictedDataStorage {
	private final static String LOG = "RestrictedDataStorage";
	private final static String AREA_TABLE_NAME = "restrictedareas";
	private final static String AREA_COLUMN_ID = "id";
	private final static String AREA_COLUMN_PROFILEID = "profileid";
	private final static String AREA_COLUMN_PROFILENAME = "profilename";
	private final static String AREA_COLUMN_SEGMENT = "segment";
	private final static String AREA_COLUMN_STARTID = "startid";
	private final static String AREA_COLUMN_SLUTID = "slutid";
	private final static String AREA_TABLE_CREATE = String.format(
			"CREATE TABLE %s (%s INTEGER, %s INTEGER, %s TEXT, %s INTEGER, %s INTEGER, %s INTEGER);",
			AREA_TABLE_NAME, AREA_COLUMN_ID, AREA_COLUMN_PROFILEID, AREA_COLUMN_PROFILENAME,
			AREA_COLUMN_SEGMENT, AREA_COLUMN_STARTID, AREA_COLUMN_SLUTID);
	private final static String DATABASE_NAME = "restricteddata";
	private final static int DATABASE_VERSION = 1;
	private static final String SELECT_AREAS = String.format("SELECT %s, %s, %s FROM %s WHERE %s=?",
			AREA_COLUMN_SEGMENT, AREA_COLUMN_STARTID, AREA_COLUMN_SLUTID, AREA_TABLE_NAME,
			AREA_COLUMN_PROFILENAME);

	static class MyOpenHelper extends SQLiteOpenHelper {
		MyOpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d(LOG, "onCreate");
			try {
				db.execSQL(AREA_TABLE_CREATE);
			} catch (SQLiteException e) {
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

	public RestrictedDataStorage(Context context) {
		openHelper = new MyOpenHelper(context);
		try {
			db = openHelper.getWritableDatabase();
		} catch (SQLiteException e) {
			Log.w(LOG, "Unable to open database!");
		}
	}

	public SQLiteDatabase getSQLiteDatabase() {
		return db;
	}

	/**
	 * Removes every stored area, before the table is filled again from the bundled file.
	 */
	public void deleteData(SQLiteDatabase database) {
		if (database == null) {
			Log.w(LOG, "Database instance is null, data not removed");
			return;
		}
		database.delete(AREA_TABLE_NAME, null, null);
	}

	public void insertRow(int id, int profileId, String profileName, int segment, int startId, int slutId) {
		if (db == null) {
			Log.w(LOG, "Database instance is null, insert ignored");
			return;
		}
		ContentValues values = new ContentValues();
		values.put(AREA_COLUMN_ID, id);
		values.put(AREA_COLUMN_PROFILEID, profileId);
		values.put(AREA_COLUMN_PROFILENAME, profileName);
		values.put(AREA_COLUMN_SEGMENT, segment);
		values.put(AREA_COLUMN_STARTID, startId);
		values.put(AREA_COLUMN_SLUTID, slutId);
		db.insert(AREA_TABLE_NAME, null, values);
	}

	/**
	 * Returns the restricted data ids of a profile, keyed by segment. Each area gives the ids from
	 * its start id up to, not including, its slut id.
	 */
	public Map<Integer, List<Integer>> getrowsinProfile(String profileName) {
		Map<Integer, List<Integer>> segmentRestrictedIDs = new HashMap<Integer, List<Integer>>();
		if (db == null) {
			Log.w(LOG, "Database instance is null, no restricted areas read");
			return segmentRestrictedIDs;
		}
		try {
			Cursor cursor = db.rawQuery(SELECT_AREAS, new String[] { profileName });
			while (cursor.moveToNext()) {
				int segment = cursor.getInt(0);
				int startId = cursor.getInt(1);
				int slutId = cursor.getInt(2);
				List<Integer> ids = segmentRestrictedIDs.get(segment);
				if (ids == null) {
					ids = new ArrayList<Integer>();
					segmentRestrictedIDs.put(segment, ids);
				}
				for (int i = startId; i < slutId; i++) {
					ids.add(i);
				}
			}
			cursor.close();
		} catch (SQLiteException e) {
			Log.w(LOG, "select failed", e);
		}
		return segmentRestrictedIDs;
	}

	public void close() {
		if (db != null) {
			db.close();
		}
		openHelper.close();
		db = null;
	}
}

/*
 * Keeps one API response as text in the PackageDetails table of a local SQLite database named
 * mixit_g4_db. saveJSONData updates the existing rows when any exist and inserts a row otherwise.
 * getJSONData returns the first row's api_response, or an empty string when the table is empty.
 * The constructor opens the database once; later calls reopen it through the open helper and close
 * it when they finish. saveJSONData and getIsDataExists do nothing if the constructor could not
 * open the database.
 */
package com.obnefen.r10k.gui.mixit.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.obnefen.r10k.Log;

public class MixitG4DBHelper {

    private static final String TABLE_NAME= "PackageDetails";
    private static final String TABLE_CREATE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, api_response TEXT ) ";
    public static final String KEY_ROWID= "_id";
    public static final String COL_API_RESPONSE = "api_response";
    private static final String TAG= "MixitG4_DBHelper";
    private static final int DATABASE_VERSION= 1;
    private static final String DATABASE_NAME= "mixit_g4_db";
    private Context mContext= null;
    private MixitG4DBOpenHelper dbHelper = null;
    private SQLiteDatabase mDB= null;

    public MixitG4DBHelper(Context context) {
        this.mContext = context;
        Log.d(TAG, "Opening DB");
        dbHelper = new MixitG4DBOpenHelper(this.mContext);
        try {
            // Opening the database here also runs onCreate on first use. If opening fails, mDB
            // stays null.
            mDB = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            Log.w(TAG, "Unable to open database!");
        }
    }

    public void open() throws SQLException {
        // getWritableDatabase returns the already-open database, or reopens it after an earlier
        // close.
        mDB = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    // Leaves the database open when no rows are found.
    public boolean getIsDataExists() {
        if (mDB != null) {
            try {
                open();
                Cursor cu = mDB.rawQuery("SELECT * FROM "+TABLE_NAME, null);
                // Only whether any row exists matters here, not the rows' contents.
                boolean found = cu.getCount() > 0;
                cu.close();
                if(found) {
                    close();
                    return true;
                }
            } catch (Exception e) {
                Log.d(TAG, "Is json data available check exception :" + e.getMessage());
            }
        }
        return false;
    }

    public void saveJSONData(String jsonData) {
        if (mDB != null) {
            ContentValues values = new ContentValues();
            values.put(COL_API_RESPONSE, jsonData);
            try {
                open();
                // getIsDataExists closes the database when it finds rows, so open is called again
                // before the update.
                if(getIsDataExists()) {
                    open();
                    // A null where clause updates every row, so all existing rows end up with the
                    // same response.
                    mDB.update(TABLE_NAME, values, null, null);
                    Log.d(TAG, "DB Updated !");
                } else {
                    // insertOrThrow throws on failure instead of returning -1, and the catch below
                    // logs the error.
                    mDB.insertOrThrow(TABLE_NAME, null, values);
                    Log.d(TAG, "New Inserted !");
                }
                close();
            } catch (Exception e) {
                Log.d(TAG, "Insert/Update exception :" + e.getMessage());
            }
        }

    }

    public String getJSONData() {
        open();
        Cursor c = mDB.rawQuery("select * from "+TABLE_NAME, null);
        String db_response = "";

        // Only the first row is read. With no rows, db_response keeps its empty-string default.
        if (c != null && c.moveToFirst()) {
            db_response = c.getString(c.getColumnIndex(COL_API_RESPONSE));
        }
        if (c != null) {
            c.close();
        }
        close();
        Log.e("TAG","DB Response == "+db_response);
        return db_response;
    }

    /**
     * helper class - creates the database.
     */
    static class MixitG4DBOpenHelper extends SQLiteOpenHelper {

        public MixitG4DBOpenHelper(Context context) {
            // onUpgrade runs only when DATABASE_VERSION exceeds the version stored in the database
            // file.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         * on create database.
         *
         * @param db
         *            the Database.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "onCreate");
            try {
                // IF NOT EXISTS makes re-running this statement harmless. A failure is logged
                // rather than rethrown, so the database still opens even without the table.
                db.execSQL(TABLE_CREATE);
                Log.w(TAG, "onCreate completed");
            } catch (SQLiteException ex) {
                Log.w(TAG, "onCreate failed", ex);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only logs; no schema change is made on upgrade.
            Log.d(TAG, "onUpgrade");
        }

    }
}

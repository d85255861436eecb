/*
 * Stores product records in an on-device SQLite database with two tables: defect and notify flags
 * keyed by product number plus production code, and notify flags keyed by one combined string. The
 * constructor opens the database once; each lookup or save then calls open() again, runs one query
 * or write, and calls close(), so the shared mDB reference is replaced on every call. The save and
 * clear methods skip all work when that first open failed and left mDB null.
 */
package com.obnefen.magna;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.obnefen.r10k.Log;

public class MagnaDBHelper {

    private static final String TAG = "MagnaDBHelper";

    private static final String DATABASE_NAME = "magna_defect";
    private static final String TABLE_NAME = "DefectiveMagnaProducts";
    public static final String KEY_ROWID = "_id";
    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade on existing databases, passing
     * their stored version as oldVersion.
     */
    private static final int DATABASE_VERSION = 2;

    public static final String COL_PRODUCTNO = "productNo";
    public static final String COL_PRODUCTCODE = "productionCode";
    public static final String COL_ISDEFECTIVE = "isDefective";
    public static final String COL_NOTIFY = "notify";

    public static final String COL_PRODUCTCODEDETAILS = "productserialnoandnumberandcode";
    /**
     * Rows are looked up and updated by productNo and productionCode together, but no unique
     * constraint covers that pair, so repeated inserts of the same pair add more rows.
     */
    private static final String TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS DefectiveMagnaProducts(_id INTEGER PRIMARY KEY AUTOINCREMENT, productNo TEXT, productionCode TEXT, isDefective INTEGER, notify INTEGER )";

    /**
     * IF NOT EXISTS lets both onCreate and onUpgrade run this statement without failing when the
     * table is already present.
     */
    private static final String TABLE_CREATE_ONE = "CREATE TABLE IF NOT EXISTS GuidanceProducts(_id INTEGER PRIMARY KEY AUTOINCREMENT, productserialnoandnumberandcode TEXT,notify INTEGER )";

       private static final String TABLE_NAME_GUIDANCE = "GuidanceProducts";
    /**
     * Databases created below this version lack the guidance table; onUpgrade compares oldVersion
     * against it.
     */
    private static final int GUIDANCE_DATABASE_INCLUDE_VERSION = 2;

    private MagnaDBOpenHelper dbHelper = null;
    /**
     * Reassigned by open() and left pointing at a closed instance after close(), which is why
     * every method reopens before use.
     */
    private SQLiteDatabase mDB = null;

    public MagnaDBHelper(Context context) {
        Log.d(TAG, "Opening DB");
        dbHelper = new MagnaDBOpenHelper(context);
        try {
            // The helper creates or upgrades the schema here on first use; on failure mDB stays
            // null and the save and clear methods do nothing.
            mDB = dbHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            Log.w(TAG, "Unable to open database!");
        }
    }

    public void open() throws SQLException {
        // Throws SQLiteException when the file cannot be opened; the getters let it propagate, the
        // save methods wrap it, and clearGuidanceTable prints it.
        mDB = dbHelper.getWritableDatabase();
    }

    public void close() {
        dbHelper.close();
    }

    public MagnaProductModel getGuidanceDetails(String productSerialnoAndNumberAndCode) {
        // Reopens first because an earlier call may have closed the database.
        open();
        String[] columns = new String[]{
                KEY_ROWID,
                COL_PRODUCTCODEDETAILS,
                COL_NOTIFY
        };
        if (mDB != null) {
            // String.valueOf on a String argument turns null into the text "null", so a null key
            // matches only a row stored with that text.
            Cursor cursor = mDB.query(TABLE_NAME_GUIDANCE, columns, COL_PRODUCTCODEDETAILS + " = ?", new String[]{String.valueOf(productSerialnoAndNumberAndCode)}, null, null, null);
            // Only the first matching row is read when several rows share the key.
            if (cursor.getCount() > 0) {
                Log.d(TAG, ">>>>" + cursor.getCount());
                cursor.moveToFirst();

                MagnaProductModel magnaProductModel = new MagnaProductModel();
                // The stored integer goes through setNotify(int), so 0 and 1 map to false and true
                // and any other value leaves the model's default false.
                magnaProductModel.setNotify(cursor.getInt(cursor.getColumnIndex(COL_NOTIFY)));
                magnaProductModel.setProductSerialnoAndNumberAndCode(cursor.getString(cursor.getColumnIndex(COL_PRODUCTCODEDETAILS)));
                cursor.close();
                close();
                return magnaProductModel;
            } else {
                cursor.close();
                close();
                return null;
            }
        }
        return null;
    }

    public MagnaProductModel getDetails(String productNumber, String productionCode) {
        open();
        String[] columns = new String[]{
                KEY_ROWID,
                COL_PRODUCTNO,
                COL_PRODUCTCODE,
                COL_ISDEFECTIVE,
                COL_NOTIFY
        };
        if (mDB != null) {

               // Both columns must match; each argument gets the same null-to-"null" conversion as
               // the guidance lookup.
               Cursor cursor = mDB.query(TABLE_NAME, columns, COL_PRODUCTNO + " = ? and " + COL_PRODUCTCODE + " = ?", new String[]{String.valueOf(productNumber), String.valueOf(productionCode)}, null, null, null);
            if (cursor.getCount() > 0) {
                Log.d(TAG, ">>>>" + cursor.getCount());
                cursor.moveToFirst();

                MagnaProductModel magnaProductModel = new MagnaProductModel();
                magnaProductModel.setIsDefective(cursor.getInt(cursor.getColumnIndex(COL_ISDEFECTIVE)));
                magnaProductModel.setNotify(cursor.getInt(cursor.getColumnIndex(COL_NOTIFY)));
                magnaProductModel.setProductNumber(cursor.getString(cursor.getColumnIndex(COL_PRODUCTNO)));
                magnaProductModel.setProductionCode(cursor.getString(cursor.getColumnIndex(COL_PRODUCTCODE)));
                cursor.close();
                close();
                return magnaProductModel;
            } else {
                cursor.close();
                close();
                return null;
            }
        }
        return null;
    }


    /**
     * With update false a new row is inserted even if the key already exists; with update true
     * every row with that key is rewritten, and a missing key changes nothing without raising an
     * error.
     */
    public void saveGuidanceProductDetails(MagnaProductModel magnaProductModel, boolean update) {

        // Checked before open(), so a failed constructor open makes this call a no-op rather than
        // an exception.
        if(mDB!=null) {
            ContentValues initialValues = new ContentValues();

            initialValues.put(COL_PRODUCTCODEDETAILS, magnaProductModel.getProductSerialnoAndNumberAndCode());
            initialValues.put(COL_NOTIFY, magnaProductModel.getNotifyInt());

            try {
                open();
                if (!update) {
                                        mDB.insertOrThrow(TABLE_NAME_GUIDANCE, null, initialValues);
                } else {
                                        mDB.update(TABLE_NAME_GUIDANCE, initialValues, COL_PRODUCTCODEDETAILS + "= ? ", new String[]{magnaProductModel.getProductSerialnoAndNumberAndCode()});
                }
                close();
            } catch (Exception exception) {
                Log.d(TAG, "Insert / Update exception :"+exception.getMessage());
                // Any failure, including one raised by open(), reaches the caller as
                // android.database.SQLException with the cause attached.
                throw new SQLException("Insert / Update failed", exception);
            }
        }
    }

    public void saveProductDetails(MagnaProductModel magnaProductModel, boolean update) {

        if(mDB!=null) {
            ContentValues initialValues = new ContentValues();
            // Reads the package-private fields directly rather than through getters.
            initialValues.put(COL_PRODUCTCODE, magnaProductModel.productionCode);
            initialValues.put(COL_PRODUCTNO, magnaProductModel.productNumber);
            initialValues.put(COL_NOTIFY, magnaProductModel.getNotifyInt());
            initialValues.put(COL_ISDEFECTIVE, magnaProductModel.getIsDefectiveInt());

            try {
                open();
                if (!update) {
                    mDB.insertOrThrow(TABLE_NAME, null, initialValues);
                    Log.d(TAG, "Insert  :" + magnaProductModel.productionCode + " ::: " + magnaProductModel.productNumber);
                } else {
                    // Matches on the same pair it writes, so this path can change only the two
                    // flags; no matching row means nothing is written and no error is raised.
                    mDB.update(TABLE_NAME, initialValues,
                                    COL_PRODUCTNO + "= ? and " + COL_PRODUCTCODE + " = ?", new String[]{magnaProductModel.productNumber, magnaProductModel.productionCode});
                    Log.d(TAG, "Update  :" + magnaProductModel.productionCode + " ::: " + magnaProductModel.productNumber);
                }
                close();
            } catch (Exception exception) {
                Log.d(TAG, "Insert / Update exception :"+exception.getMessage());
                throw new SQLException("Insert / Update failed", exception);
            }
        }
    }

    /**
     * Deletes every guidance row with the given key; unlike the other methods it does not call
     * close() afterwards, and a SQLiteException is only printed.
     */
    public void clearGuidanceTable(String currentProductSerialnoAndNumberAndCode) {
        try {
            if (mDB != null) {
                open();
                mDB.execSQL("DELETE FROM " + TABLE_NAME_GUIDANCE + " WHERE " + COL_PRODUCTCODEDETAILS + "=?",
                        new Object[]{String.valueOf(currentProductSerialnoAndNumberAndCode)});
                            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    static class MagnaDBOpenHelper extends SQLiteOpenHelper {

        public MagnaDBOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "onCreate");
            try {
                // Both tables are created together for new installs; if either statement fails the
                // error is only logged and the schema is left as far as it got.
                db.execSQL(TABLE_CREATE);
                     db.execSQL(TABLE_CREATE_ONE);
                Log.w(TAG, "onCreate completed");
            } catch (SQLiteException ex) {
                Log.w(TAG, "onCreate failed", ex);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "onUpgrade");
            // Version 1 databases had only the defect table, whose rows are kept; for example
            // oldVersion 1 is below 2 and adds the guidance table, while oldVersion 2 runs
            // nothing.
            if (oldVersion < GUIDANCE_DATABASE_INCLUDE_VERSION) {
                db.execSQL(TABLE_CREATE_ONE);
            }
        }
    }
}

/*
 * Keeps one encryption key per dongle MAC address in a local SQLite table, storing each key as
 * Base64 text. The constructor opens the database. If that fails, db stays null, every store,
 * remove and find call logs and does nothing, and isOpen reports false. close releases the
 * database, after which the object behaves as if opening had failed. makeKeyFromPassword turns a
 * password into a 16-byte key that can be passed to storeKeyForMacAddr.
 */
package com.obnefen.r10k;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import java.security.MessageDigest;

public class DongleRadioKeyStorage {
    private static final String LOG = "DongleRadioKeyStorage";

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "radiodata";
    private static final String KEY_TABLE_NAME = "dongleradiokeys";
    private static final String SELECT_KEY = "SELECT encryptionkey from " + KEY_TABLE_NAME + " where macaddr=?";
    private static final String KEY_TABLE_CREATE =
            "CREATE TABLE " + KEY_TABLE_NAME + "(macaddr TEXT PRIMARY KEY, encryptionkey TEXT);";
    private static final byte[] SALT1 = "SALT1_PLACEHOLDER".getBytes();
    private static final byte[] SALT2 = "SALT2_PLACEHOLDER".getBytes();

    private MyOpenHelper openHelper;
    private SQLiteDatabase db;

    /**
     * Works as an upsert in two steps: select by address, then either update the existing row or
     * insert a new one. SQLite errors are logged and swallowed, so the caller gets no signal of a
     * failed store, and the closing log lines run either way.
     */
    public void storeKeyForMacAddr(String macAddr, byte[] key) {
        String encryptionKey = Base64.encodeToString(key, Base64.NO_WRAP);
        Log.d(LOG, "storing: " + macAddr);
        if (db == null) {
            Log.w(LOG, "Database instance is null, store ignored");
            return;
        }
        final ContentValues newValues = new ContentValues();
        newValues.put("encryptionkey", encryptionKey);

        final String[] args = new String[]{macAddr};
        try {
            Cursor c = db.rawQuery(SELECT_KEY, args);
            // The cursor only tests whether a row exists, so it is closed before the write.
            boolean exists = c.moveToNext();
            c.close();
            if (exists) {
                db.update(KEY_TABLE_NAME, newValues, "macaddr=?", args);

                Log.d(LOG, "updated: " + macAddr);
            } else {
                // The address is added only for inserts; on update it already identifies the row.
                newValues.put("macaddr", macAddr);
                db.insert(KEY_TABLE_NAME, null, newValues);

                Log.d(LOG, "inserted: " + macAddr);
            }
        } catch (SQLiteException e) {
            Log.w(LOG, "storing failed", e);
        }

        Log.d(LOG, "stored: " + macAddr);
        android.util.Log.d("MI301BLE","stored: " + macAddr);
    }

    public void removeKeyForMacAddr(String macAddress) {
        Log.d(LOG, "removing: " + macAddress);
        if (db == null) {
            Log.w(LOG, "Database instance is null, data not removed");
            return;
        }
        final String[] args = new String[]{macAddress};
        try {
            db.delete(KEY_TABLE_NAME, "macaddr=?", args);
            Log.d(LOG, "removed: " + macAddress);
        } catch (SQLiteException e) {
            Log.w(LOG, "delete failed", e);
        }
    }

    /**
     * Returns the decoded key bytes, or null when the database is closed, the address has no row,
     * or the query fails.
     */
    public byte[] findKeyForMacAddr(String macAddress) {
        Log.d(LOG, "searching: " + macAddress);
        if (db == null) {
            Log.w(LOG, "Database instance is null, find returned null");
            return null;
        }
        byte[] result = null;
        final String[] args = new String[]{macAddress};
        try {
            Cursor cursor = db.rawQuery(SELECT_KEY, args);
            String encryptionKey = null;
            if (cursor.moveToNext()) {
                encryptionKey = cursor.getString(0);
            }
            cursor.close();

            Log.d(LOG, "searching, found: " + macAddress + "->" + (encryptionKey != null));

            if (encryptionKey != null) {
                result = Base64.decode(encryptionKey, Base64.NO_WRAP);
            }
        } catch (SQLiteException e) {
            Log.w(LOG, "select failed", e);
        }

        return result;
    }

    public DongleRadioKeyStorage(Context context) {
        Log.d(LOG, "Opening DB");
        openHelper = new MyOpenHelper(context);

        try {
            db = openHelper.getWritableDatabase();
        } catch (SQLiteException e) {
            Log.w(LOG, "Unable to open database!");
        }
    }

    public void close() {
        Log.d(LOG, "Closing DB");
        if (db != null) {
            db.close();
        }
        db = null;
        openHelper = null;
    }

    public boolean isOpen() {
        return db != null;
    }

    /**
     * Hashes SALT1, the UTF-8 password bytes and SALT2 in that order with SHA-256, then keeps the
     * first 16 bytes. SHA-256 yields 32 bytes, so the truncating branch is the one taken. Any
     * exception, including one from a null password, gives null.
     */
    public static byte[] makeKeyFromPassword(String password) {
        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA-256");
            mDigest.update(SALT1);
            mDigest.update(password.getBytes("UTF-8"));
            mDigest.update(SALT2);
            byte[] tempKey = mDigest.digest();

            // return truncated to 128bit if necessary
            if (tempKey.length > 16) {
                byte[] key = new byte[16];
                System.arraycopy(tempKey, 0, key, 0, 16);
                return key;
            } else {
                return tempKey;
            }
        } catch (Exception e) {
            Log.e(LOG, "Failed to generate key", e);
            return null;
        }
    }

    static class MyOpenHelper extends SQLiteOpenHelper {

        MyOpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(LOG, "onCreate");

            try {
                // A failure here is logged rather than thrown. The database still opens, but
                // without the table, and later queries then land in their catch blocks.
                db.execSQL(KEY_TABLE_CREATE);
                Log.w(LOG, "onCreate completed");
            } catch (SQLiteException e) {
                Log.w(LOG, "onCreate failed", e);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(LOG, "onUpgrade");
        }
    }

}

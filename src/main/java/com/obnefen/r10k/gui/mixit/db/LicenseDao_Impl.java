/*
 * Implements LicenseDao on top of a RoomDatabase. The constructor compiles one reusable statement
 * per write query, and each write method binds its arguments, runs in its own transaction and then
 * hands the statement back. Reads build a fresh RoomSQLiteQuery, walk the cursor and copy each
 * row's cardNo and packagedetails into a LicenseTable, mapping SQL NULL to Java null.
 * getlicenseList instead registers a LiveData that reruns the same read whenever the invalidation
 * tracker reports a change to license_table.
 */
package com.obnefen.r10k.gui.mixit.db;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

public final class LicenseDao_Impl implements LicenseDao {

    private final RoomDatabase db;

    /**
     * Binds a LicenseTable to INSERT OR REPLACE. Inserting a row whose cardNo already exists
     * deletes the old row first, so the table keeps one row per cardNo.
     */
    private final androidx.room.EntityInsertionAdapter<LicenseTable> insertionAdapterOfLicenseTable;

    /**
     * Each SharedSQLiteStatement compiles its query once and lends it out through acquire. Every
     * acquire must be matched by a release, or each later acquire compiles a new statement.
     */
    private final androidx.room.SharedSQLiteStatement preparedStmtOfDeleteAll;

    private final androidx.room.SharedSQLiteStatement preparedStmtOfUpdateNumberOfUnlock;

    private final androidx.room.SharedSQLiteStatement preparedStmtOfDeleteRow;

    public LicenseDao_Impl(final RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapterOfLicenseTable = new EntityInsertionAdapter<LicenseTable>(__db) {
            @Override
            public String createQuery() {
                return "INSERT OR REPLACE INTO `license_table` (`cardNo`,`packagedetails`) VALUES (?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, LicenseTable value) {
                if (value.getCardNo() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getCardNo());
                }
                if (value.getPackageDetails()== null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getPackageDetails());
                }
            }
        };
        this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM license_table";
                return _query;
            }
        };
        this.preparedStmtOfUpdateNumberOfUnlock = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE license_table SET packagedetails=? WHERE cardNo=?";
                return _query;
            }
        };
        this.preparedStmtOfDeleteRow = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM license_table WHERE cardNo = ?";
                return _query;
            }
        };
    }

    @Override
    public void insert(final LicenseTable license) {
        // Room's check that stops this blocking call from running while a suspending transaction
        // is open.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // If insert throws, setTransactionSuccessful is skipped and endTransaction in the
            // finally block rolls the write back.
            this.insertionAdapterOfLicenseTable.insert(license);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void deleteAll() {
        this.db.assertNotSuspendingTransaction();
        // The statement is acquired before the transaction begins and released only after it ends,
        // so no other caller can reuse it while it is running.
        final SupportSQLiteStatement _stmt = this.preparedStmtOfDeleteAll.acquire();
        this.db.beginTransaction();
        try {
            // The affected row count is discarded; deleting from an empty table is not an error.
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.preparedStmtOfDeleteAll.release(_stmt);
        }
    }

    @Override
    public void updateNumberOfUnlock(final String packagedetails, final String id) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.preparedStmtOfUpdateNumberOfUnlock.acquire();
        // Bind order follows the SQL: index 1 is the SET value and index 2 is the WHERE key. A
        // null packagedetails breaks the NOT NULL rule whenever a row matches.
        int _argIndex = 1;
        if (packagedetails == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, packagedetails);
        }
        _argIndex = 2;
        // A null id binds SQL NULL, and cardNo = NULL is never true, so no row is updated.
        if (id == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, id);
        }
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.preparedStmtOfUpdateNumberOfUnlock.release(_stmt);
        }
    }

    @Override
    public void deleteRow(final String cardNo) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.preparedStmtOfDeleteRow.acquire();
        int _argIndex = 1;
        // A null cardNo matches no row, because comparing with NULL is never true in SQL, so
        // nothing is deleted.
        if (cardNo == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, cardNo);
        }
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.preparedStmtOfDeleteRow.release(_stmt);
        }
    }

    @Override
    public LiveData<List<LicenseTable>> getlicenseList() {
        // The query is acquired once per call and shared by every rerun of the Callable, so it is
        // released in finalize rather than after each run.
        final String _sql = "SELECT * from license_table";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // false means the Callable is not wrapped in a transaction. Room runs it off the main
        // thread while the LiveData is active and again after each change to license_table.
        return this.db.getInvalidationTracker().createLiveData(new String[]{"license_table"}, false, new Callable<List<LicenseTable>>() {
            @Override
            public List<LicenseTable> call() throws Exception {
                final Cursor _cursor = DBUtil.query(LicenseDao_Impl.this.db, _statement, false, null);
                try {
                    // getColumnIndexOrThrow throws if the SELECT * result lacks a column, which
                    // means the table and the entity disagree.
                    final int _cursorIndexOfCardNo = CursorUtil.getColumnIndexOrThrow(_cursor, "cardNo");
                    final int _cursorIndexOfPackageDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "packagedetails");
                    // The list is presized from getCount; an empty table yields an empty list,
                    // never null.
                    final List<LicenseTable> _result = new ArrayList<LicenseTable>(_cursor.getCount());
                    while(_cursor.moveToNext()) {
                        final LicenseTable _item;
                        _item = new LicenseTable();
                        final String _tmpCardNo;
                        if (_cursor.isNull(_cursorIndexOfCardNo)) {
                            _tmpCardNo = null;
                        } else {
                            _tmpCardNo = _cursor.getString(_cursorIndexOfCardNo);
                        }
                        _item.setCardNo(_tmpCardNo);
                        final String _tmpPackageDetails;
                        if (_cursor.isNull(_cursorIndexOfPackageDetails)) {
                            _tmpPackageDetails = null;
                        } else {
                            _tmpPackageDetails = _cursor.getString(_cursorIndexOfPackageDetails);
                        }
                        _item.setPackageDetails(_tmpPackageDetails);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Only the cursor is closed after each run; _statement stays acquired for the
                    // next rerun.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public List<LicenseTable> getLicenseList() {
        final String _sql = "SELECT * from license_table";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        // The query runs on the calling thread and blocks it. false skips copying the cursor, and
        // null means no cancellation signal.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfCardNo = CursorUtil.getColumnIndexOrThrow(_cursor, "cardNo");
            final int _cursorIndexOfPackageDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "packagedetails");
            final List<LicenseTable> _result = new ArrayList<LicenseTable>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final LicenseTable _item;
                _item = new LicenseTable();
                final String _tmpCardNo;
                if (_cursor.isNull(_cursorIndexOfCardNo)) {
                    _tmpCardNo = null;
                } else {
                    _tmpCardNo = _cursor.getString(_cursorIndexOfCardNo);
                }
                _item.setCardNo(_tmpCardNo);
                final String _tmpPackageDetails;
                if (_cursor.isNull(_cursorIndexOfPackageDetails)) {
                    _tmpPackageDetails = null;
                } else {
                    _tmpPackageDetails = _cursor.getString(_cursorIndexOfPackageDetails);
                }
                _item.setPackageDetails(_tmpPackageDetails);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor and the pooled query are both released whether or not reading throws.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LicenseTable licenseData(final String cardNo) {
        final String _sql = "SELECT * from license_table WHERE cardNo=?";
        // The 1 is the number of bind arguments and matches the single ? in the query.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (cardNo == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, cardNo);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfCardNo = CursorUtil.getColumnIndexOrThrow(_cursor, "cardNo");
            final int _cursorIndexOfPackageDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "packagedetails");
            final LicenseTable _result;
            // Only the first row is read, and since cardNo is the primary key at most one row can
            // match. An unknown cardNo returns null, so callers must check for it.
            if(_cursor.moveToFirst()) {
                _result = new LicenseTable();
                final String _tmpCardNo;
                if (_cursor.isNull(_cursorIndexOfCardNo)) {
                    _tmpCardNo = null;
                } else {
                    _tmpCardNo = _cursor.getString(_cursorIndexOfCardNo);
                }
                _result.setCardNo(_tmpCardNo);
                final String _tmpPackageDetails;
                if (_cursor.isNull(_cursorIndexOfPackageDetails)) {
                    _tmpPackageDetails = null;
                } else {
                    _tmpPackageDetails = _cursor.getString(_cursorIndexOfPackageDetails);
                }
                _result.setPackageDetails(_tmpPackageDetails);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Both columns are plain TEXT mapped to String, so no TypeConverter is needed and the list is
     * empty.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}

/*
 * Stores and reads rows of license__registration_table, where each row holds three nullable text
 * columns: card_no, registrationdetails and location. The constructor builds one insertion adapter
 * and two reusable delete statements, all tied to the database held in __db. The insert and both
 * deletes each run inside their own transaction. Reads come two ways: getlicenseList returns
 * LiveData whose query is re-run when the table changes, while getLicenseList runs the query once
 * on the calling thread. Both read methods map each cursor row to a LicenseRegistrationTable,
 * looking up columns by name.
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

@SuppressWarnings({"unchecked", "deprecation"})
public final class LicenseRegistrationDao_Impl implements LicenseRegistrationDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<LicenseRegistrationTable> __insertionAdapterOfLicenseRegistrationTable;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteRow;

  public LicenseRegistrationDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfLicenseRegistrationTable = new EntityInsertionAdapter<LicenseRegistrationTable>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes SQLite delete any row that conflicts on a unique or primary key and
        // then insert this one, so a duplicate key overwrites instead of failing.
        return "INSERT OR REPLACE INTO `license__registration_table` (`card_no`,`registrationdetails`,`location`) VALUES (?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LicenseRegistrationTable value) {
        // Placeholders are 1-based and follow the column order of the INSERT. A null field has to
        // be bound as SQL NULL because bindString rejects a null value.
        if (value.getCardNo() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCardNo());
        }
        if (value.getRegistrationDetails() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRegistrationDetails());
        }
        if (value.getLocation() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getLocation());
        }
      }
    };
    // A SharedSQLiteStatement compiles its SQL once and lends it out through acquire and release,
    // so repeated calls reuse the same statement.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM license__registration_table";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteRow = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM license__registration_table WHERE card_no = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final LicenseRegistrationTable license) {
    // Refuses to run this blocking call inside a suspending transaction on this thread.
    __db.assertNotSuspendingTransaction();
    // endTransaction in the finally block commits only if setTransactionSuccessful was reached, so
    // an exception thrown by the insert rolls it back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfLicenseRegistrationTable.insert(license);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction starts and released in the finally block
    // after it ends, so it goes back to the shared pool even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteRow(final String coupon) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteRow.acquire();
    // A null coupon binds NULL. In SQL, card_no = NULL is never true, so a null argument deletes
    // no rows.
    if (coupon == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, coupon);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteRow.release(_stmt);
    }
  }

  @Override
  public LiveData<List<LicenseRegistrationTable>> getlicenseList() {
    final String _sql = "SELECT * from license__registration_table";
    // The second argument is the number of bind arguments, which is zero because this query has no
    // placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array tells the invalidation tracker which table's changes should re-run the
    // Callable. The false flag means the query does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"license__registration_table"}, false, new Callable<List<LicenseRegistrationTable>>() {
      @Override
      public List<LicenseRegistrationTable> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are located by name rather than by position in SELECT *. A missing column
          // throws instead of yielding wrong data.
          final int _cursorIndexOfCardNo = CursorUtil.getColumnIndexOrThrow(_cursor, "card_no");
          final int _cursorIndexOfRegistrationDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationdetails");
          final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
          // The list is presized to the cursor's row count. An empty table yields an empty list,
          // not null.
          final List<LicenseRegistrationTable> _result = new ArrayList<LicenseRegistrationTable>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final LicenseRegistrationTable _item;
            _item = new LicenseRegistrationTable();
            final String _tmpCardNo;
            if (_cursor.isNull(_cursorIndexOfCardNo)) {
              _tmpCardNo = null;
            } else {
              _tmpCardNo = _cursor.getString(_cursorIndexOfCardNo);
            }
            _item.setCardNo(_tmpCardNo);
            final String _tmpRegistrationDetails;
            if (_cursor.isNull(_cursorIndexOfRegistrationDetails)) {
              _tmpRegistrationDetails = null;
            } else {
              _tmpRegistrationDetails = _cursor.getString(_cursorIndexOfRegistrationDetails);
            }
            _item.setRegistrationDetails(_tmpRegistrationDetails);
            final String _tmpLocation;
            if (_cursor.isNull(_cursorIndexOfLocation)) {
              _tmpLocation = null;
            } else {
              _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
            }
            _item.setLocation(_tmpLocation);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The same query object serves every re-run of call, so it is released only when this
      // Callable is finalized, not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<LicenseRegistrationTable> getLicenseList() {
    final String _sql = "SELECT * from license__registration_table";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Unlike getlicenseList, this runs synchronously on the caller's thread and returns a fresh
    // snapshot list.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfCardNo = CursorUtil.getColumnIndexOrThrow(_cursor, "card_no");
      final int _cursorIndexOfRegistrationDetails = CursorUtil.getColumnIndexOrThrow(_cursor, "registrationdetails");
      final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "location");
      final List<LicenseRegistrationTable> _result = new ArrayList<LicenseRegistrationTable>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final LicenseRegistrationTable _item;
        _item = new LicenseRegistrationTable();
        final String _tmpCardNo;
        if (_cursor.isNull(_cursorIndexOfCardNo)) {
          _tmpCardNo = null;
        } else {
          _tmpCardNo = _cursor.getString(_cursorIndexOfCardNo);
        }
        _item.setCardNo(_tmpCardNo);
        final String _tmpRegistrationDetails;
        if (_cursor.isNull(_cursorIndexOfRegistrationDetails)) {
          _tmpRegistrationDetails = null;
        } else {
          _tmpRegistrationDetails = _cursor.getString(_cursorIndexOfRegistrationDetails);
        }
        _item.setRegistrationDetails(_tmpRegistrationDetails);
        final String _tmpLocation;
        if (_cursor.isNull(_cursorIndexOfLocation)) {
          _tmpLocation = null;
        } else {
          _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
        }
        _item.setLocation(_tmpLocation);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // This statement is used once, so it is released together with the cursor.
      _statement.release();
    }
  }

  // Returns an empty list because every column maps directly to a String and needs no type
  // converter.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}

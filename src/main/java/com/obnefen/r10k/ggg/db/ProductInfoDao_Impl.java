/*
 * Reads and writes ProductInfo rows on the given Room database. Every query method follows the
 * same order: acquire a pooled statement, bind the id if there is one, check that no suspending
 * transaction is running, run the query, and read the cursor; then close the cursor and release
 * the statement in finally. The four int methods return the first column of the first matching
 * row, and the four list methods turn every matching row into a ProductInfo by column name. insert
 * writes one row inside its own transaction and replaces any row with the same key. The SQL names
 * the table "productInfo", which SQLite matches to ProductInfo because table names ignore case.
 */
package com.obnefen.r10k.ggg.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Column names and SQL here must match the ProductInfo table as created in GoGuaranteeDB_Impl.
 */
public final class ProductInfoDao_Impl implements ProductInfoDao {
    /**
     * The only state the DAO keeps. It is set once, and every method runs its transaction or its
     * query on this database.
     */
    private final RoomDatabase db;

    /**
     * Built once in the constructor and reused by every insert. It supplies the INSERT statement
     * below and binds a ProductInfo's twelve fields to it.
     */
    private final EntityInsertionAdapter<ProductInfo> insertionAdapterOfProductInfo;

    /**
     * The constructor runs no SQL. Each method call opens and closes its own cursor or
     * transaction, so nothing carries over from one call to the next.
     */
    public ProductInfoDao_Impl(final RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapterOfProductInfo = new EntityInsertionAdapter<ProductInfo>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE deletes any row with the same (productId, prodStatus) before
                // inserting. For example, inserting id "A" with prodStatus "Active" twice leaves
                // one row holding the second values, while "A" with "Inactive" adds a second row.
                // The column order here fixes the 1-based indexes that bind uses.
                return "INSERT OR REPLACE INTO `ProductInfo` (`productId`,`productName`,`infoJson`,`status`,`productNumber`,`productionCode`,`serialNumber`,`connectedDate`,`duration`,`pricedescription`,`premiumPossible`,`prodStatus`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ProductInfo value) {
                // Indexes 1 to 12 follow the column list of the INSERT, so moving a column there
                // means renumbering it here. A null field binds NULL, which the table's NOT NULL
                // columns reject; with no default value, OR REPLACE then aborts, so such an insert
                // fails instead of storing a blank.
                if (value.getProductId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getProductId());
                }
                if (value.getProductName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getProductName());
                }
                if (value.getInfoJson() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getInfoJson());
                }
                if (value.getStatus() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getStatus());
                }
                if (value.getProductNumber() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getProductNumber());
                }
                if (value.getProductionCode() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getProductionCode());
                }
                if (value.getSerialNumber() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getSerialNumber());
                }
                if (value.getConnectedDate() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getConnectedDate());
                }
                if (value.getDuration() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getDuration());
                }
                if (value.getPricedescription() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getPricedescription());
                }
                if (value.getPremiumPossible() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getPremiumPossible());
                }
                // prodStatus, bound last at 12, is the second half of the key. Together with
                // productId at 1, it decides which existing row, if any, is replaced.
                if (value.getProdStatus() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getProdStatus());
                }
            }
        };
    }

    @Override
    public void insert(final ProductInfo productInfo) {
        // Throws when called inside a suspending transaction of this database. Only then does it
        // stop the call, before any transaction begins.
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // If the insert throws, setTransactionSuccessful is skipped and endTransaction in
            // finally rolls the row back. Otherwise endTransaction commits it.
            insertionAdapterOfProductInfo.insert(productInfo);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * The four int queries select whole rows. As Room does for a single int result, the first
     * column (productId) of the first matching row is read as an int, and 0 is returned when no
     * row matches.
     */
    @Override
    public int isProductEligible(final String productId) {
        // status must equal 'eligible' exactly, since = is case-sensitive, or start with
        // 'ineligible' in any ASCII case, since SQLite's LIKE ignores ASCII case. For example,
        // "eligible" and "Ineligible - expired" match, while "Eligible" does not.
        final String _sql = "SELECT * FROM productInfo WHERE productId =? and (status='eligible' or status like 'ineligible%')";
        // The pool hands out a statement sized for one argument. Releasing it in finally returns
        // it to the pool for reuse.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // productId = NULL is never true in SQL, so a null id matches no row and the method
        // returns 0.
        if (productId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, productId);
        }
        this.db.assertNotSuspendingTransaction();
        // false leaves the cursor uncopied, and null passes no cancellation signal. The query runs
        // on the calling thread.
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _result;
            // Every matching row carries the bound id in column 0. So when the composite key
            // allows several rows for one id, the row that comes first does not change the value
            // read.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                // The cursor is empty only when no row passes the filter, and that case gives 0.
                _result = 0;
            }
            return _result;
        } finally {
            // The cursor is closed before the statement is released, because the pool may hand a
            // released statement to another query.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int isProductRegisterForPremium(final String productId) {
        // LIKE '{' has no wildcard, so status must be the single character '{'. prodStatus LIKE
        // 'Active' likewise matches only "Active" up to ASCII case: "active" and "ACTIVE" match,
        // but "Active1" and "Inactive" do not.
        final String _sql = "SELECT * FROM productInfo WHERE productId =? and status like '{' and prodStatus LIKE 'Active'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // As in isProductEligible, a null id binds NULL and matches no row, so the method returns
        // 0.
        if (productId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, productId);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _result;
            // Column 0 is productId because SELECT * follows the column order of createAllTables.
            // Adding a column before productId there would change what this reads.
            if(_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int isPremiumPossibleAvailable(final String productId) {
        // All three tests must hold. premiumPossible LIKE 'True' also accepts "true" and "TRUE",
        // but not "1" or "yes". This query adds only the premiumPossible test to
        // isProductRegisterForPremium, so any id that gives a nonzero result here gives the same
        // value there.
        final String _sql = "SELECT * FROM productInfo where productId =? and status LIKE '{' and premiumPossible LIKE 'True' and prodStatus LIKE 'Active'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (productId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, productId);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _result;
            if(_cursor.moveToFirst()) {
                // Reads column 0 of the first row, so any row that passes all three tests yields
                // the same id.
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int isProductStatus(final String productId) {
        // This is the loosest of the '{' filters because it has no prodStatus test. For example,
        // id "A" with status '{' and prodStatus "Inactive" matches here but not in
        // isProductRegisterForPremium.
        final String _sql = "SELECT * FROM productInfo WHERE productId =? and status LIKE '{'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (productId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, productId);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _result;
            if(_cursor.moveToFirst()) {
                // The value depends only on whether a matching row exists, since column 0 of each
                // match holds the bound id.
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ProductInfo> getAllList() {
        // Selects every row, with no ORDER BY, so the list follows whatever order SQLite returns.
        final String _sql = "SELECT * FROM productInfo";
        // This query has no placeholders, so the statement is acquired with zero arguments and
        // nothing is bound before it runs.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            // Column indexes are looked up once by name before the loop, so reading does not
            // depend on column positions. A missing column throws here, before any row is read,
            // and finally still closes the cursor.
            final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
            final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
            final int _cursorIndexOfInfoJson = CursorUtil.getColumnIndexOrThrow(_cursor, "infoJson");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfProductNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "productNumber");
            final int _cursorIndexOfProductionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "productionCode");
            final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
            final int _cursorIndexOfConnectedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "connectedDate");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfPricedescription = CursorUtil.getColumnIndexOrThrow(_cursor, "pricedescription");
            final int _cursorIndexOfPremiumPossible = CursorUtil.getColumnIndexOrThrow(_cursor, "premiumPossible");
            final int _cursorIndexOfProdStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "prodStatus");
            // getCount sizes the list up front. It equals the number of rows the loop adds.
            final List<ProductInfo> _result = new ArrayList<ProductInfo>(_cursor.getCount());
            // On a new cursor, moveToNext goes to the first row. An empty table gives an empty
            // list, never null.
            while(_cursor.moveToNext()) {
                final ProductInfo _item;
                final String _tmpProductId;
                // Every column is NOT NULL in the table, so for stored rows these null branches do
                // not fire. They would map a SQL NULL to a null field rather than throw.
                if (_cursor.isNull(_cursorIndexOfProductId)) {
                    _tmpProductId = null;
                } else {
                    _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
                }
                final String _tmpProductName;
                if (_cursor.isNull(_cursorIndexOfProductName)) {
                    _tmpProductName = null;
                } else {
                    _tmpProductName = _cursor.getString(_cursorIndexOfProductName);
                }
                final String _tmpInfoJson;
                if (_cursor.isNull(_cursorIndexOfInfoJson)) {
                    _tmpInfoJson = null;
                } else {
                    _tmpInfoJson = _cursor.getString(_cursorIndexOfInfoJson);
                }
                final String _tmpStatus;
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _tmpStatus = null;
                } else {
                    _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                }
                final String _tmpProductNumber;
                if (_cursor.isNull(_cursorIndexOfProductNumber)) {
                    _tmpProductNumber = null;
                } else {
                    _tmpProductNumber = _cursor.getString(_cursorIndexOfProductNumber);
                }
                final String _tmpProductionCode;
                if (_cursor.isNull(_cursorIndexOfProductionCode)) {
                    _tmpProductionCode = null;
                } else {
                    _tmpProductionCode = _cursor.getString(_cursorIndexOfProductionCode);
                }
                final String _tmpSerialNumber;
                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                    _tmpSerialNumber = null;
                } else {
                    _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                }
                final String _tmpConnectedDate;
                if (_cursor.isNull(_cursorIndexOfConnectedDate)) {
                    _tmpConnectedDate = null;
                } else {
                    _tmpConnectedDate = _cursor.getString(_cursorIndexOfConnectedDate);
                }
                final String _tmpDuration;
                if (_cursor.isNull(_cursorIndexOfDuration)) {
                    _tmpDuration = null;
                } else {
                    _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
                }
                final String _tmpPricedescription;
                if (_cursor.isNull(_cursorIndexOfPricedescription)) {
                    _tmpPricedescription = null;
                } else {
                    _tmpPricedescription = _cursor.getString(_cursorIndexOfPricedescription);
                }
                final String _tmpPremiumPossible;
                if (_cursor.isNull(_cursorIndexOfPremiumPossible)) {
                    _tmpPremiumPossible = null;
                } else {
                    _tmpPremiumPossible = _cursor.getString(_cursorIndexOfPremiumPossible);
                }
                final String _tmpProdStatus;
                if (_cursor.isNull(_cursorIndexOfProdStatus)) {
                    _tmpProdStatus = null;
                } else {
                    _tmpProdStatus = _cursor.getString(_cursorIndexOfProdStatus);
                }
                // The argument order must match ProductInfo's constructor, which takes the same
                // twelve columns in table order. Swapping two String arguments here would compile
                // and silently store values in the wrong fields.
                _item = new ProductInfo(_tmpProductId,_tmpProductName,_tmpInfoJson,_tmpStatus,_tmpProductNumber,_tmpProductionCode,_tmpSerialNumber,_tmpConnectedDate,_tmpDuration,_tmpPricedescription,_tmpPremiumPossible,_tmpProdStatus);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closing in finally frees the cursor even when a row read throws, and the release
            // returns the statement to the pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ProductInfo> getCompletedList() {
        // A row counts when status starts with 'ineligible' in any ASCII case, or is exactly '{'.
        // For example, "ineligible_x" and "{" match, while "eligible" and "{x}" do not.
        final String _sql = "SELECT * FROM productInfo where status like 'ineligible%' or status like '{'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
            final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
            final int _cursorIndexOfInfoJson = CursorUtil.getColumnIndexOrThrow(_cursor, "infoJson");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfProductNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "productNumber");
            final int _cursorIndexOfProductionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "productionCode");
            final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
            final int _cursorIndexOfConnectedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "connectedDate");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfPricedescription = CursorUtil.getColumnIndexOrThrow(_cursor, "pricedescription");
            final int _cursorIndexOfPremiumPossible = CursorUtil.getColumnIndexOrThrow(_cursor, "premiumPossible");
            // prodStatus plays no part in this filter. An id that has rows under two prodStatus
            // values, both with a matching status, appears twice in the list.
            final int _cursorIndexOfProdStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "prodStatus");
            final List<ProductInfo> _result = new ArrayList<ProductInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ProductInfo _item;
                final String _tmpProductId;
                if (_cursor.isNull(_cursorIndexOfProductId)) {
                    _tmpProductId = null;
                } else {
                    _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
                }
                final String _tmpProductName;
                if (_cursor.isNull(_cursorIndexOfProductName)) {
                    _tmpProductName = null;
                } else {
                    _tmpProductName = _cursor.getString(_cursorIndexOfProductName);
                }
                final String _tmpInfoJson;
                if (_cursor.isNull(_cursorIndexOfInfoJson)) {
                    _tmpInfoJson = null;
                } else {
                    _tmpInfoJson = _cursor.getString(_cursorIndexOfInfoJson);
                }
                final String _tmpStatus;
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _tmpStatus = null;
                } else {
                    _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                }
                final String _tmpProductNumber;
                if (_cursor.isNull(_cursorIndexOfProductNumber)) {
                    _tmpProductNumber = null;
                } else {
                    _tmpProductNumber = _cursor.getString(_cursorIndexOfProductNumber);
                }
                final String _tmpProductionCode;
                if (_cursor.isNull(_cursorIndexOfProductionCode)) {
                    _tmpProductionCode = null;
                } else {
                    _tmpProductionCode = _cursor.getString(_cursorIndexOfProductionCode);
                }
                final String _tmpSerialNumber;
                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                    _tmpSerialNumber = null;
                } else {
                    _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                }
                final String _tmpConnectedDate;
                if (_cursor.isNull(_cursorIndexOfConnectedDate)) {
                    _tmpConnectedDate = null;
                } else {
                    _tmpConnectedDate = _cursor.getString(_cursorIndexOfConnectedDate);
                }
                final String _tmpDuration;
                if (_cursor.isNull(_cursorIndexOfDuration)) {
                    _tmpDuration = null;
                } else {
                    _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
                }
                final String _tmpPricedescription;
                if (_cursor.isNull(_cursorIndexOfPricedescription)) {
                    _tmpPricedescription = null;
                } else {
                    _tmpPricedescription = _cursor.getString(_cursorIndexOfPricedescription);
                }
                final String _tmpPremiumPossible;
                if (_cursor.isNull(_cursorIndexOfPremiumPossible)) {
                    _tmpPremiumPossible = null;
                } else {
                    _tmpPremiumPossible = _cursor.getString(_cursorIndexOfPremiumPossible);
                }
                final String _tmpProdStatus;
                if (_cursor.isNull(_cursorIndexOfProdStatus)) {
                    _tmpProdStatus = null;
                } else {
                    _tmpProdStatus = _cursor.getString(_cursorIndexOfProdStatus);
                }
                // Each row becomes its own ProductInfo. Nothing merges rows that share a
                // productId.
                _item = new ProductInfo(_tmpProductId,_tmpProductName,_tmpInfoJson,_tmpStatus,_tmpProductNumber,_tmpProductionCode,_tmpSerialNumber,_tmpConnectedDate,_tmpDuration,_tmpPricedescription,_tmpPremiumPossible,_tmpProdStatus);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ProductInfo> getPendingList() {
        // 'eligible%' needs status to start with "eligible". For example, "eligible" and
        // "Eligible-pending" match, while "ineligible" does not because its first letter differs.
        // There is no prodStatus test.
        final String _sql = "SELECT * FROM productInfo where status like 'eligible%'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
            final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
            final int _cursorIndexOfInfoJson = CursorUtil.getColumnIndexOrThrow(_cursor, "infoJson");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfProductNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "productNumber");
            final int _cursorIndexOfProductionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "productionCode");
            final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
            final int _cursorIndexOfConnectedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "connectedDate");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfPricedescription = CursorUtil.getColumnIndexOrThrow(_cursor, "pricedescription");
            final int _cursorIndexOfPremiumPossible = CursorUtil.getColumnIndexOrThrow(_cursor, "premiumPossible");
            final int _cursorIndexOfProdStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "prodStatus");
            // The list starts at the row count, and an empty result gives an empty list.
            final List<ProductInfo> _result = new ArrayList<ProductInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ProductInfo _item;
                final String _tmpProductId;
                if (_cursor.isNull(_cursorIndexOfProductId)) {
                    _tmpProductId = null;
                } else {
                    _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
                }
                final String _tmpProductName;
                if (_cursor.isNull(_cursorIndexOfProductName)) {
                    _tmpProductName = null;
                } else {
                    _tmpProductName = _cursor.getString(_cursorIndexOfProductName);
                }
                final String _tmpInfoJson;
                if (_cursor.isNull(_cursorIndexOfInfoJson)) {
                    _tmpInfoJson = null;
                } else {
                    _tmpInfoJson = _cursor.getString(_cursorIndexOfInfoJson);
                }
                final String _tmpStatus;
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _tmpStatus = null;
                } else {
                    _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                }
                final String _tmpProductNumber;
                if (_cursor.isNull(_cursorIndexOfProductNumber)) {
                    _tmpProductNumber = null;
                } else {
                    _tmpProductNumber = _cursor.getString(_cursorIndexOfProductNumber);
                }
                final String _tmpProductionCode;
                if (_cursor.isNull(_cursorIndexOfProductionCode)) {
                    _tmpProductionCode = null;
                } else {
                    _tmpProductionCode = _cursor.getString(_cursorIndexOfProductionCode);
                }
                final String _tmpSerialNumber;
                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                    _tmpSerialNumber = null;
                } else {
                    _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                }
                final String _tmpConnectedDate;
                if (_cursor.isNull(_cursorIndexOfConnectedDate)) {
                    _tmpConnectedDate = null;
                } else {
                    _tmpConnectedDate = _cursor.getString(_cursorIndexOfConnectedDate);
                }
                final String _tmpDuration;
                if (_cursor.isNull(_cursorIndexOfDuration)) {
                    _tmpDuration = null;
                } else {
                    _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
                }
                final String _tmpPricedescription;
                if (_cursor.isNull(_cursorIndexOfPricedescription)) {
                    _tmpPricedescription = null;
                } else {
                    _tmpPricedescription = _cursor.getString(_cursorIndexOfPricedescription);
                }
                final String _tmpPremiumPossible;
                if (_cursor.isNull(_cursorIndexOfPremiumPossible)) {
                    _tmpPremiumPossible = null;
                } else {
                    _tmpPremiumPossible = _cursor.getString(_cursorIndexOfPremiumPossible);
                }
                final String _tmpProdStatus;
                if (_cursor.isNull(_cursorIndexOfProdStatus)) {
                    _tmpProdStatus = null;
                } else {
                    _tmpProdStatus = _cursor.getString(_cursorIndexOfProdStatus);
                }
                _item = new ProductInfo(_tmpProductId,_tmpProductName,_tmpInfoJson,_tmpStatus,_tmpProductNumber,_tmpProductionCode,_tmpSerialNumber,_tmpConnectedDate,_tmpDuration,_tmpPricedescription,_tmpPremiumPossible,_tmpProdStatus);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<ProductInfo> getEligibleList() {
        // Uses the same test as isProductStatus, a status of exactly '{', but returns every
        // matching row of every product. Each row listed here also appears in getCompletedList,
        // whose filter includes this test.
        final String _sql = "SELECT * FROM productInfo where status like '{'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
            final int _cursorIndexOfProductId = CursorUtil.getColumnIndexOrThrow(_cursor, "productId");
            final int _cursorIndexOfProductName = CursorUtil.getColumnIndexOrThrow(_cursor, "productName");
            final int _cursorIndexOfInfoJson = CursorUtil.getColumnIndexOrThrow(_cursor, "infoJson");
            final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            final int _cursorIndexOfProductNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "productNumber");
            final int _cursorIndexOfProductionCode = CursorUtil.getColumnIndexOrThrow(_cursor, "productionCode");
            final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
            final int _cursorIndexOfConnectedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "connectedDate");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfPricedescription = CursorUtil.getColumnIndexOrThrow(_cursor, "pricedescription");
            final int _cursorIndexOfPremiumPossible = CursorUtil.getColumnIndexOrThrow(_cursor, "premiumPossible");
            final int _cursorIndexOfProdStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "prodStatus");
            // The index lookups above run before the loop even when no row matches, so a missing
            // column throws even for an empty result.
            final List<ProductInfo> _result = new ArrayList<ProductInfo>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final ProductInfo _item;
                final String _tmpProductId;
                if (_cursor.isNull(_cursorIndexOfProductId)) {
                    _tmpProductId = null;
                } else {
                    _tmpProductId = _cursor.getString(_cursorIndexOfProductId);
                }
                final String _tmpProductName;
                if (_cursor.isNull(_cursorIndexOfProductName)) {
                    _tmpProductName = null;
                } else {
                    _tmpProductName = _cursor.getString(_cursorIndexOfProductName);
                }
                final String _tmpInfoJson;
                if (_cursor.isNull(_cursorIndexOfInfoJson)) {
                    _tmpInfoJson = null;
                } else {
                    _tmpInfoJson = _cursor.getString(_cursorIndexOfInfoJson);
                }
                final String _tmpStatus;
                if (_cursor.isNull(_cursorIndexOfStatus)) {
                    _tmpStatus = null;
                } else {
                    _tmpStatus = _cursor.getString(_cursorIndexOfStatus);
                }
                final String _tmpProductNumber;
                if (_cursor.isNull(_cursorIndexOfProductNumber)) {
                    _tmpProductNumber = null;
                } else {
                    _tmpProductNumber = _cursor.getString(_cursorIndexOfProductNumber);
                }
                final String _tmpProductionCode;
                if (_cursor.isNull(_cursorIndexOfProductionCode)) {
                    _tmpProductionCode = null;
                } else {
                    _tmpProductionCode = _cursor.getString(_cursorIndexOfProductionCode);
                }
                final String _tmpSerialNumber;
                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                    _tmpSerialNumber = null;
                } else {
                    _tmpSerialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                }
                final String _tmpConnectedDate;
                if (_cursor.isNull(_cursorIndexOfConnectedDate)) {
                    _tmpConnectedDate = null;
                } else {
                    _tmpConnectedDate = _cursor.getString(_cursorIndexOfConnectedDate);
                }
                final String _tmpDuration;
                if (_cursor.isNull(_cursorIndexOfDuration)) {
                    _tmpDuration = null;
                } else {
                    _tmpDuration = _cursor.getString(_cursorIndexOfDuration);
                }
                final String _tmpPricedescription;
                if (_cursor.isNull(_cursorIndexOfPricedescription)) {
                    _tmpPricedescription = null;
                } else {
                    _tmpPricedescription = _cursor.getString(_cursorIndexOfPricedescription);
                }
                final String _tmpPremiumPossible;
                if (_cursor.isNull(_cursorIndexOfPremiumPossible)) {
                    _tmpPremiumPossible = null;
                } else {
                    _tmpPremiumPossible = _cursor.getString(_cursorIndexOfPremiumPossible);
                }
                final String _tmpProdStatus;
                if (_cursor.isNull(_cursorIndexOfProdStatus)) {
                    _tmpProdStatus = null;
                } else {
                    _tmpProdStatus = _cursor.getString(_cursorIndexOfProdStatus);
                }
                // Built the same way as in the other list methods. Only the WHERE clause differs
                // between the four.
                _item = new ProductInfo(_tmpProductId,_tmpProductName,_tmpInfoJson,_tmpStatus,_tmpProductNumber,_tmpProductionCode,_tmpSerialNumber,_tmpConnectedDate,_tmpDuration,_tmpPricedescription,_tmpPremiumPossible,_tmpProdStatus);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * No type converters are needed, because every column is plain TEXT.
     */
    public static List<Class<?>> getRequiredConverters() {
        // GoGuaranteeDB_Impl.getRequiredTypeConverters maps this DAO to this empty list.
        return Collections.emptyList();
    }
}

/*
 * Builds and opens the SQLite database behind GoGuaranteeDB, which holds a single table,
 * ProductInfo. createOpenHelper hands Room an open-helper delegate that creates, drops and checks
 * that table. Room calls the delegate's hooks while the file is opened, and onOpen stores the live
 * database and starts the invalidation tracker, which watches ProductInfo for writes.
 * productInfoDao hands out one shared DAO built on this database, and clearAllTables empties the
 * table from a background thread. The schema version, the hash strings and the column descriptions
 * below must all describe the same table for an open to succeed.
 */
package com.obnefen.r10k.ggg.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of GoGuaranteeDB (schema version 3), in the form Room 2.4 generates. The
 * table, column and hash strings must stay in step with ProductInfo, or schema validation fails
 * when the database opens.
 */
public final class GoGuaranteeDB_Impl extends GoGuaranteeDB {
    /**
     * Built at most once, by productInfoDao. It is volatile so that a thread reading it without
     * the lock sees a fully constructed DAO once another thread has set it.
     */
    private volatile ProductInfoDao productInfoDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Version 3 is the schema version Room stores in and compares with the file. The two
        // strings after the delegate are the identity hash, which must equal the hash written to
        // room_master_table in createAllTables, and a legacy hash. Room accepts a stored hash
        // equal to either one.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The primary key is the pair (productId, prodStatus), so one productId may own
                // several rows as long as their prodStatus values differ. Every column is NOT
                // NULL, so no row can hold a null field.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `ProductInfo` (`productId` TEXT NOT NULL, `productName` TEXT NOT NULL, `infoJson` TEXT NOT NULL, `status` TEXT NOT NULL, `productNumber` TEXT NOT NULL, `productionCode` TEXT NOT NULL, `serialNumber` TEXT NOT NULL, `connectedDate` TEXT NOT NULL, `duration` TEXT NOT NULL, `pricedescription` TEXT NOT NULL, `premiumPossible` TEXT NOT NULL, `prodStatus` TEXT NOT NULL, PRIMARY KEY(`productId`, `prodStatus`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // Room reads this row back on later opens and compares its hash with the identity
                // hash passed to RoomOpenHelper below. A different hash means the file holds
                // another schema, and the open stops.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b75f84ceb353b2106623efefe5465540')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("DROP TABLE IF EXISTS `ProductInfo`");
                // Runs when Room drops the schema for a destructive migration. The registered
                // callbacks are told only after ProductInfo is gone.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Runs after createAllTables on a new file, so every callback sees the finished
                // table.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set and the invalidation tracker is started before any callback
                // runs. A callback that queries or writes therefore uses the open database, and
                // its writes reach the tracker.
                mDatabase = _db;
                internalInitInvalidationTracker(_db);
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Removes Room's full-text sync triggers ahead of a migration. This schema creates
                // none.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // There is one entry for each of the twelve columns in createAllTables. The third
                // argument is NOT NULL, and the fourth is the column's place in the primary key: 1
                // for productId, 2 for prodStatus and 0 for every other column, matching PRIMARY
                // KEY(productId, prodStatus).
                final HashMap<String, TableInfo.Column> _columnsProductInfo = new HashMap<String, TableInfo.Column>(12);
                _columnsProductInfo.put("productId", new TableInfo.Column("productId", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProductInfo.put("productName", new TableInfo.Column("productName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProductInfo.put("infoJson", new TableInfo.Column("infoJson", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProductInfo.put("status", new TableInfo.Column("status", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProductInfo.put("productNumber", new TableInfo.Column("productNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProductInfo.put("productionCode", new TableInfo.Column("productionCode", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProductInfo.put("serialNumber", new TableInfo.Column("serialNumber", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProductInfo.put("connectedDate", new TableInfo.Column("connectedDate", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProductInfo.put("duration", new TableInfo.Column("duration", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProductInfo.put("pricedescription", new TableInfo.Column("pricedescription", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProductInfo.put("premiumPossible", new TableInfo.Column("premiumPossible", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsProductInfo.put("prodStatus", new TableInfo.Column("prodStatus", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysProductInfo = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesProductInfo = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoProductInfo = new TableInfo("ProductInfo", _columnsProductInfo, _foreignKeysProductInfo, _indicesProductInfo);
                // Describes the table as it really exists in the file. A missing table gives a
                // description with no columns, which fails the comparison below.
                final TableInfo _existingProductInfo = TableInfo.read(_db, "ProductInfo");
                if (! _infoProductInfo.equals(_existingProductInfo)) {
                    // The message holds the expected and the found definitions, and Room stops the
                    // open with it. Changing a column in createAllTables without changing the
                    // matching entry above leads here.
                    return new RoomOpenHelper.ValidationResult(false, "ProductInfo(com.obnefen.r10k.ggg.db.ProductInfo).\n"
                                    + " Expected:\n" + _infoProductInfo + "\n"
                                    + " Found:\n" + _existingProductInfo);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "b75f84ceb353b2106623efefe5465540", "49bfb468dbe36cb7add634ecb5405608");
        // The helper gets the database name and the callback from Room's configuration. The
        // configured factory decides which SupportSQLiteOpenHelper implementation opens the file.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Only ProductInfo is tracked. There are no shadow tables and no views, so both maps stay
        // empty.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "ProductInfo");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, because the delete, the checkpoint and the VACUUM
        // below all block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `ProductInfo`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // These steps run in finally, so the WAL checkpoint happens even when the delete
            // failed and was rolled back.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM is skipped while an outer transaction is still open, because SQLite cannot
            // vacuum inside a transaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        // Maps the DAO to the converters it needs. Its list is empty, so the database builder has
        // to supply no converter instance.
        _typeConvertersMap.put(ProductInfoDao.class, ProductInfoDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // There are no auto-migration specs and no auto migrations for this schema, so both
        // methods return empty collections.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
                    Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        return Arrays.asList();
    }

    @Override
    public ProductInfoDao productInfoDao() {
        // The fast path skips the lock once the DAO exists. The second null check inside the lock
        // stops two threads that both saw null from each building a DAO.
        if (productInfoDao != null) {
            return productInfoDao;
        } else {
            synchronized(this) {
                if(productInfoDao == null) {
                    productInfoDao = new ProductInfoDao_Impl(this);
                }
                return productInfoDao;
            }
        }
    }
}

/*
 * Supplies the Room machinery behind LicenseDatabase. Its open helper creates both tables on first
 * open, checks on every later open that their columns match the entities, and drops them when a
 * destructive migration runs. It also registers both tables with the invalidation tracker so
 * LiveData queries refresh after writes, clears both tables on request, and hands out one lazily
 * created instance of each DAO.
 */
package com.obnefen.r10k.gui.mixit.db;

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

public final class LicenseDatabase_Impl extends LicenseDatabase {
    /**
     * Cached DAO instances; volatile lets the unsynchronized fast path in the getters see a fully
     * constructed object.
     */
    private volatile LicenseDao licenseDao;

    private volatile LicenseRegistrationDao licenseRegistrationDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // The 1 is the schema version the delegate expects, and it must match the version in the
        // @Database annotation.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column types and NOT NULL flags here must agree with onValidateSchema, or every
                // open after creation fails validation.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `license_table` (`cardNo` TEXT NOT NULL, `packagedetails` TEXT NOT NULL, PRIMARY KEY(`cardNo`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `license__registration_table` (`card_no` TEXT NOT NULL, `registrationdetails` TEXT NOT NULL, `location` TEXT, PRIMARY KEY(`card_no`))");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // On each open, this stored identity hash is compared with the identity hash
                // passed to RoomOpenHelper below; a mismatch is treated as a schema change.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'ee5584f23d1ccc53b1bc0eec30b44df8')");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Runs during a destructive migration: both tables and all their rows are
                // discarded before the registered callbacks are notified.
                _db.execSQL("DROP TABLE IF EXISTS `license_table`");
                _db.execSQL("DROP TABLE IF EXISTS `license__registration_table`");
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onDestructiveMigration(_db);
                    }
                }
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database reference and the invalidation tracker are set up before callbacks
                // run, so a callback that queries or observes sees a working database.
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
                // Drops any Room FTS sync triggers before migration SQL runs.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
                // Each Column gives the name, SQL type, NOT NULL flag, primary-key position and
                // default. cardNo has position 1 as the only key column, and packagedetails has 0.
                final HashMap<String, TableInfo.Column> _columnsLicenseTable = new HashMap<String, TableInfo.Column>(2);
                _columnsLicenseTable.put("cardNo", new TableInfo.Column("cardNo", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLicenseTable.put("packagedetails", new TableInfo.Column("packagedetails", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLicenseTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLicenseTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoLicenseTable = new TableInfo("license_table", _columnsLicenseTable, _foreignKeysLicenseTable, _indicesLicenseTable);
                final TableInfo _existingLicenseTable = TableInfo.read(_db, "license_table");
                // A mismatch, such as packagedetails found nullable, returns a failed result whose
                // message shows the expected and found layouts; RoomOpenHelper then throws instead
                // of opening.
                if (! _infoLicenseTable.equals(_existingLicenseTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "license_table(com.obnefen.r10k.gui.mixit.db.LicenseTable).\n"
                            + " Expected:\n" + _infoLicenseTable + "\n"
                            + " Found:\n" + _existingLicenseTable);
                }
                final HashMap<String, TableInfo.Column> _columnsLicenseRegistrationTable = new HashMap<String, TableInfo.Column>(3);
                _columnsLicenseRegistrationTable.put("card_no", new TableInfo.Column("card_no", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
                _columnsLicenseRegistrationTable.put("registrationdetails", new TableInfo.Column("registrationdetails", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
                // location is the only nullable column, so its NOT NULL flag is false.
                _columnsLicenseRegistrationTable.put("location", new TableInfo.Column("location", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
                final HashSet<TableInfo.ForeignKey> _foreignKeysLicenseRegistrationTable = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesLicenseRegistrationTable = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoLicenseRegistrationTable = new TableInfo("license__registration_table", _columnsLicenseRegistrationTable, _foreignKeysLicenseRegistrationTable, _indicesLicenseRegistrationTable);
                final TableInfo _existingLicenseRegistrationTable = TableInfo.read(_db, "license__registration_table");
                if (! _infoLicenseRegistrationTable.equals(_existingLicenseRegistrationTable)) {
                    return new RoomOpenHelper.ValidationResult(false, "license__registration_table(com.obnefen.r10k.gui.mixit.db.LicenseRegistrationTable).\n"
                            + " Expected:\n" + _infoLicenseRegistrationTable + "\n"
                            + " Found:\n" + _existingLicenseRegistrationTable);
                }
                return new RoomOpenHelper.ValidationResult(true, null);
            }
        }, "ee5584f23d1ccc53b1bc0eec30b44df8", "aeadbf1de160f2b3da29dcfa1db133f1");
        // The helper is built with the configured file name and the callback above, so creation,
        // migration and validation all pass through the delegate.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        // Both table names are tracked so that writes through either DAO notify observers; there
        // are no shadow tables or views to map.
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "license_table","license__registration_table");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, because deleting, checkpointing and vacuuming all
        // block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `license_table`");
            _db.execSQL("DELETE FROM `license__registration_table`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // After the transaction ends, a full WAL checkpoint writes the deletions into the main
            // file. VACUUM runs only when no outer transaction is open, because SQLite cannot
            // vacuum inside one.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Maps each DAO to the type converters it requires; LicenseDao_Impl reports none.
        final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
        _typeConvertersMap.put(LicenseDao.class, LicenseDao_Impl.getRequiredConverters());
        _typeConvertersMap.put(LicenseRegistrationDao.class, LicenseRegistrationDao_Impl.getRequiredConverters());
        return _typeConvertersMap;
    }

    @Override
    public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
        // No auto-migration specs or auto-migrations are defined, so a version change relies on
        // the destructive fallback set on the builder.
        final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
        return _autoMigrationSpecsSet;
    }

    @Override
    public List<Migration> getAutoMigrations(
            Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecsMap) {
        return Arrays.asList();
    }

    @Override
    public LicenseDao licenseDaoDao() {
        // Double-checked lazy creation: the volatile read skips locking after the first call, and
        // the recheck under the lock stops two threads from each building a DAO.
        if (licenseDao != null) {
            return licenseDao;
        } else {
            synchronized(this) {
                if(licenseDao == null) {
                    licenseDao = new LicenseDao_Impl(this);
                }
                return licenseDao;
            }
        }
    }

    @Override
    public LicenseRegistrationDao licenseRegistrationDao() {
        // Uses the same lazy pattern as licenseDaoDao; both getters lock on this database object.
        if (licenseRegistrationDao != null) {
            return licenseRegistrationDao;
        } else {
            synchronized(this) {
                if(licenseRegistrationDao == null) {
                    licenseRegistrationDao = new LicenseRegistrationDao_Impl(this);
                }
                return licenseRegistrationDao;
            }
        }
    }
}

/*
 * Provides one shared Room database, file "GoGuarantee", holding the ProductInfo table at schema
 * version 3. getDB builds it lazily and returns that same instance afterwards, and
 * productInfoDao() reaches its rows. Upgrading from version 1 or 2 always leaves the table empty.
 */
package com.obnefen.r10k.ggg.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * The version must equal the highest migration target, or Room fails to open upgraded installs
 * that lack a path to it.
 */
@Database(entities = [(ProductInfo::class)], version = 3)
abstract class GoGuaranteeDB : RoomDatabase() {


    abstract fun productInfoDao(): ProductInfoDao


    companion object {

        /**
         * Volatile, so a thread taking the unlocked fast path sees an instance fully built by
         * another thread.
         */
        @Volatile
        private var DB: GoGuaranteeDB? = null


        /**
         * Later calls return the cached instance and ignore their context; queries are also
         * allowed on the main thread.
         */
        fun getDB(context: Context): GoGuaranteeDB {
            return DB ?: synchronized(this) {
                // Check again under the lock so only one instance is ever built
                DB ?: Room.databaseBuilder(context, GoGuaranteeDB::class.java, "GoGuarantee")
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_1_3)
                    .allowMainThreadQueries()
                    .build()
                    .also { DB = it }
            }



        }

        /**
         * The version-3 table with the entity's key (productId, prodStatus). A column added by
         * ALTER cannot join the primary key, so the migrations to version 3 make the emptied
         * table again with this.
         */
        private const val CREATE_PRODUCT_INFO = "CREATE TABLE `ProductInfo` (`productId` TEXT NOT NULL, `productName` TEXT NOT NULL, `infoJson` TEXT NOT NULL, `status` TEXT NOT NULL, `productNumber` TEXT NOT NULL, `productionCode` TEXT NOT NULL, `serialNumber` TEXT NOT NULL, `connectedDate` TEXT NOT NULL, `duration` TEXT NOT NULL, `pricedescription` TEXT NOT NULL, `premiumPossible` TEXT NOT NULL, `prodStatus` TEXT NOT NULL, PRIMARY KEY(`productId`, `prodStatus`))"

        /**
         * Adds the version-2 columns, giving existing rows empty strings as NOT NULL demands, then
         * deletes every row.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE ProductInfo ADD COLUMN `duration` TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE ProductInfo ADD COLUMN `pricedescription` TEXT NOT NULL DEFAULT ''")
                database.execSQL("DELETE FROM  ProductInfo")
            }
        }


        /**
         * The added columns vanish with the drop; recreating the table gives version 3 its
         * two-column key, starting empty.
         */
        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DELETE FROM  ProductInfo")
                database.execSQL("ALTER TABLE ProductInfo ADD COLUMN `premiumPossible` TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE ProductInfo ADD COLUMN `prodStatus` TEXT NOT NULL DEFAULT ''")
                database.execSQL("DROP TABLE ProductInfo")
                database.execSQL(CREATE_PRODUCT_INFO)

            }
        }


        /**
         * Takes an install at version 1 straight to version 3 instead of chaining 1→2 and 2→3,
         * ending with the same empty table.
         */
        private val MIGRATION_1_3: Migration = object : Migration(1, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("DELETE FROM  ProductInfo")
                database.execSQL("ALTER TABLE ProductInfo ADD COLUMN `duration` TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE ProductInfo ADD COLUMN `pricedescription` TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE ProductInfo ADD COLUMN `premiumPossible` TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE ProductInfo ADD COLUMN `prodStatus` TEXT NOT NULL DEFAULT ''")
                database.execSQL("DROP TABLE ProductInfo")
                database.execSQL(CREATE_PRODUCT_INFO)

            }
        }
    }
}

/*
 * Holds one process-wide Room database, stored in the file license_database, for the license and
 * license-registration tables. It is built lazily on the first getDatabase call and used through
 * its two DAO getters.
 */
package com.obnefen.r10k.gui.mixit.db;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.obnefen.asynctask.AsyncTask;

@Database(entities = {LicenseTable.class, LicenseRegistrationTable.class}, version = 1, exportSchema = false)

public abstract class LicenseDatabase extends RoomDatabase {
    public abstract LicenseDao licenseDaoDao();
    public abstract LicenseRegistrationDao licenseRegistrationDao();
    // volatile lets the double-checked locking in getDatabase hand a fully built instance to other
    // threads.
    private static volatile LicenseDatabase INSTANCE;
    public static LicenseDatabase getDatabase(final Context context) {

        if (INSTANCE == null) {
            synchronized (LicenseDatabase.class) {
                if (INSTANCE == null) {
                    // The application context avoids holding on to an Activity.
                    // fallbackToDestructiveMigration drops and recreates the tables, losing all
                    // rows, when the stored schema version differs and no migration exists.
                    INSTANCE = Room.databaseBuilder(context.getApplicationContext(),
                            LicenseDatabase.class, "license_database")
                            .fallbackToDestructiveMigration()
                            .addCallback(sRoomDatabaseCallback)
                            .build();
                }
            }
        }
        return INSTANCE;
    }

    private static RoomDatabase.Callback sRoomDatabaseCallback =
            new RoomDatabase.Callback(){

                // Only delegates to the base implementation, so opening the database does nothing
                // extra.
                @Override
                public void onOpen (SupportSQLiteDatabase db){
                    super.onOpen(db);
                }
            };

    /**
     * Clears the license table in the background.
     */
    private static class PopulateDbAsync extends AsyncTask<Void, Void, Void> {

        private final LicenseDao mDao;
        PopulateDbAsync(LicenseDatabase db) {
            mDao = db.licenseDaoDao();
        }

        @Override
        protected Void doInBackground(final Void... params) {
            mDao.deleteAll();
            return null;
        }
    }
}

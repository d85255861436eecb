/*
 * Declares Room queries on license__registration_table, keyed by card_no. Insert replaces any row
 * with the same key, rows are deleted one at a time or all at once, and the table is read whole as
 * LiveData or as a blocking List.
 */
package com.obnefen.r10k.gui.mixit.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
    public interface LicenseRegistrationDao {

        @Insert(onConflict = OnConflictStrategy.REPLACE)
        void insert(LicenseRegistrationTable registration);
        @Query("DELETE FROM license__registration_table WHERE card_no = :cardNo")
        void deleteRow(String cardNo);
        @Query("SELECT * from license__registration_table")
        LiveData<List<LicenseRegistrationTable>> getlicenseList();

        @Query("SELECT * from license__registration_table")
        List<LicenseRegistrationTable> getLicenseList();

        @Query("DELETE FROM license__registration_table")
        void deleteAll();

    }

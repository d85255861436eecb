/*
 * Declares the Room queries on license_table, where each row pairs a cardNo key with a
 * packagedetails string. Rows are written by insert, by overwriting packagedetails for one cardNo,
 * or by deletion, and are read as the whole table or as one row.
 */
package com.obnefen.r10k.gui.mixit.db;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

@Dao
    public interface LicenseDao {

    /**
     * If a row with the same cardNo already exists, it is replaced rather than rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LicenseTable license);

    @Query("DELETE FROM license_table")
    void deleteAll();

    @Query("UPDATE license_table SET packagedetails=:packageDetails WHERE cardNo=:id")
    void updateNumberOfUnlock(String packageDetails, String id);

    @Query("DELETE FROM license_table WHERE cardNo = :cardNo")
    void deleteRow(String cardNo);

    @Query("SELECT * from license_table")
    LiveData<List<LicenseTable>> getlicenseList();

    @Query("SELECT * from license_table")
    List<LicenseTable> getLicenseList();

    @Query("SELECT * from license_table WHERE cardNo=:cardNo")
    LicenseTable licenseData(String cardNo);


    }

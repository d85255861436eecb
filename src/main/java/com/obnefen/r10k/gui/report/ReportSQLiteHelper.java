/*
 * Defines the report database: a Reports table and a ReportImages table, each with an
 * autoincrement _id, both created in onCreate at version 4. onUpgrade migrates in place. Databases
 * older than version 4 gain the fileName column, versions 1 and 2 have createdAt rewritten from
 * their date pattern to epoch milliseconds, and file names are then rebuilt from the row data. The
 * per-report methods open a writable handle for each call and filter by reportid.
 */
package com.obnefen.r10k.gui.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ReportSQLiteHelper extends SQLiteOpenHelper {
    public static final String REPORTS_TABLE = "Reports";
    public static final String REPORT_IMAGES_TABLE = "ReportImages";
    public static final String TITLE="title";
    public static final String AUTHOR="author";
    public static final String CREATEDAT="createdAt";
    public static final String DATA="data";
    public static final String USER_ID="userid";
    public static final String SERVICE_ID="serviceid";
    public static final String REPORT_ID="reportid";
    public static final String STORAGE_URL="storageurl";
    public static final String CATEGORY="category";
    public static final String DISPLAY_ORDER="displayorder";
    public static final String MIXIT_PDFREPORT="pdfReport";
    public static final String MIXIT_DATAGROUP="dataGroups";
    public static final String SYNCED="Synced";
    public static final String FILE_NAME="fileName";
    public static final int PUMP_CATEGORY=1;
    public static final int HISTOGRAM3D_CATEGORY=2;
    public static final int SIGNATURE_CATEGORY=3;


    /**
     * New installs get fileName here, so the ALTER in onUpgrade applies only to databases created
     * before version 4.
     */
    public static final String REPORTS_TABLE_CREATE = "create table " + REPORTS_TABLE
            + " (_id integer primary key autoincrement,"
            + TITLE + " text, "
            + AUTHOR + " text,"
            + DATA + " text ,"
            + USER_ID + " text,"
            + SERVICE_ID + " text,"
            + REPORT_ID + " text,"
            + CREATEDAT + " text,"
            + SYNCED + " text,"
            + FILE_NAME + " text);";


    private static final String REPORTS_TABLE_CREATE_FILENAME = "ALTER TABLE " + REPORTS_TABLE
            + " ADD COLUMN "
            + FILE_NAME + " text;";

    public static final String REPORT_IMAGE_TABLE_CREATE = "create table " + REPORT_IMAGES_TABLE
            + " (_id integer primary key autoincrement,"+ REPORT_ID + " text,"
            + STORAGE_URL + " text,"+ CATEGORY + " integer,"
            + DISPLAY_ORDER + " integer );";

    private static final String DATABASE_NAME = "reportinfo.db";
    /**
     * Raising this runs onUpgrade with the stored version as oldVersion, and each migration step
     * there is keyed to old version numbers.
     */
    private static final int DATABASE_VERSION = 4;

    public ReportSQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL(REPORTS_TABLE_CREATE);
        database.execSQL(REPORT_IMAGE_TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps below change the existing tables in place; no table is dropped.
        Log.w(ReportSQLiteHelper.class.getName(),
                "Upgrading database from version " + oldVersion + " to "
                        + newVersion + ", which will destroy all old data");
        // Migrations use the db passed in, since calling getWritableDatabase while the helper is
        // still opening is not allowed.
        ReportDataBaseHelper reportDataBaseHelper=new ReportDataBaseHelper(db);

        if(oldVersion<4)
        {
            // The column must exist before updateFileName writes to it, so this step comes first.
            db.execSQL(REPORTS_TABLE_CREATE_FILENAME);
        }
        // Version 1 dates use a month-name pattern and version 2 a day/month/year pattern; version
        // 3 rows get no createdAt conversion.
        if(oldVersion==1)
        {
            reportDataBaseHelper.updateCreatedAtReports("MMMM dd, yyyy hh:mm a");
        }
        else if(oldVersion==2)
        {
            reportDataBaseHelper.updateCreatedAtReports("dd/MM/yyyy hh:mm a");
        }

        if(oldVersion<4)
        {
            reportDataBaseHelper.updateFileName();

        }


    }



    /**
     * Removes only Reports rows. Errors are logged, and the handle is closed whether or not the
     * delete succeeds.
     */
    public void deleteRow(String reportId){
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.delete(REPORTS_TABLE, REPORT_ID+ "=?", new String[]{reportId});
        } catch(Exception e) {
            Log.e("Error", e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    public boolean isReportExist(String reportId){
        SQLiteDatabase db = getWritableDatabase();
        boolean isExist = false;
        try {
            // The limit "1" stops at the first match, so the count is 0 or 1. Any query error is
            // logged and reported as false.
            Cursor mCursor = db.query(REPORTS_TABLE,null, REPORT_ID+ "=?", new String[]{reportId},null,null,null,"1");
            if(mCursor.getCount() > 0) {
                isExist = true;
            }
            mCursor.close();
        } catch(Exception e) {
            Log.e("Error", e.getMessage());
        }

        return isExist;
    }

    /**
     * Writes the Synced text on every row with this reportid and closes the handle afterwards,
     * even when the update throws.
     */
    public void updateSync(String sync, String reportId){
    SQLiteDatabase db = getWritableDatabase();
    try {
        ContentValues values = new ContentValues();
        values.put(SYNCED, sync);
        db.update(REPORTS_TABLE, values, REPORT_ID+ "=?", new String[]{reportId});
    } catch(Exception e) {
        Log.e("Error", e.getMessage());
    } finally {
        if (db != null) {
            db.close();
        }
    }
}

    public void updateDataForOnlineReport(String data, String reportId){
        SQLiteDatabase db = getWritableDatabase();
        try {
            ContentValues values = new ContentValues();
            values.put(ReportSQLiteHelper.DATA, data);
            db.update(REPORTS_TABLE, values, REPORT_ID+ "=?", new String[]{reportId});
        } catch(Exception e) {
            Log.e("Error", e.getMessage());
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

}

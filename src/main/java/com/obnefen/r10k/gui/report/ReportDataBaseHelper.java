/*
 * Writes report rows and image rows to a SQLite database and reads them back as Reports,
 * ReportImages and widget list items. An instance built from a Context must have open() called
 * before any query or insert, because the database field stays null until then. The constructor
 * that takes a SQLiteDatabase serves the upgrade path, so the migration methods can work on the
 * database being upgraded. Each read method runs one query, returns an empty list or a blank
 * object when nothing matches, and otherwise walks the cursor from its first row, copying columns
 * by name before closing it. Delete, existence and per-report updates are handed to
 * ReportSQLiteHelper, which gets its own writable handle for each call.
 */
package com.obnefen.r10k.gui.report;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.obnefen.azure.ArchiveWidget;
import com.obnefen.azure.BrowseReportsWidget;
import com.obnefen.azure.ReportImages;
import com.obnefen.azure.Reports;
import com.obnefen.caps.LanguageMaps;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.obnefen.r10k.gui.report.ReportSQLiteHelper.AUTHOR;
import static com.obnefen.r10k.gui.report.ReportSQLiteHelper.CATEGORY;
import static com.obnefen.r10k.gui.report.ReportSQLiteHelper.CREATEDAT;
import static com.obnefen.r10k.gui.report.ReportSQLiteHelper.DATA;
import static com.obnefen.r10k.gui.report.ReportSQLiteHelper.FILE_NAME;
import static com.obnefen.r10k.gui.report.ReportSQLiteHelper.REPORT_ID;
import static com.obnefen.r10k.gui.report.ReportSQLiteHelper.SERVICE_ID;
import static com.obnefen.r10k.gui.report.ReportSQLiteHelper.STORAGE_URL;
import static com.obnefen.r10k.gui.report.ReportSQLiteHelper.TITLE;
import static com.obnefen.r10k.gui.report.ReportSQLiteHelper.USER_ID;

public class ReportDataBaseHelper {


    /**
     * Set only by the Context constructor; close(), deletedRow, isReportExist and the two
     * update-by-id methods go through it.
     */
    private ReportSQLiteHelper dbHelper;
    /**
     * Set by open() or by the second constructor; every query, insert and migration in this class
     * uses it directly.
     */
    private SQLiteDatabase database;

    public ReportDataBaseHelper(Context context) {
        dbHelper = new ReportSQLiteHelper(context);
    }

       /**
        * dbHelper stays null here, so only the methods that work on the database field apply to an
        * instance built this way.
        */
       public ReportDataBaseHelper(SQLiteDatabase database) {
        this.database = database;
    }


    /**
     * Opening may run onCreate or onUpgrade of ReportSQLiteHelper before it returns.
     */
    public void open() throws SQLException {
        database = dbHelper.getWritableDatabase();
    }

    /**
     * The database field still refers to the closed handle afterwards, so open() must run again
     * before further queries.
     */
    public void close() {
        dbHelper.close();
    }

    /**
     * All nine values are stored as text, and sync goes into the Synced column. Returns the new
     * _id, or -1 when SQLiteDatabase.insert fails.
     */
    public long insertRow(String title, String author, String data, String userid, String serviceid, String reportid,String createdAt,String sync,String fileName) {
        ContentValues values = new ContentValues();
        values.put(ReportSQLiteHelper.TITLE, title);
        values.put(ReportSQLiteHelper.AUTHOR, author);
        values.put(ReportSQLiteHelper.DATA, data);
        values.put(ReportSQLiteHelper.USER_ID, userid);
        values.put(ReportSQLiteHelper.SERVICE_ID, serviceid);
        values.put(ReportSQLiteHelper.REPORT_ID, reportid);
        values.put(ReportSQLiteHelper.CREATEDAT, createdAt);
        values.put(ReportSQLiteHelper.SYNCED, sync);
        values.put(ReportSQLiteHelper.FILE_NAME,fileName);
        return database.insert(ReportSQLiteHelper.REPORTS_TABLE, null, values);
    }

    /**
     * Writes a ReportImages row, which is tied to its report only by holding the same reportid
     * text.
     */
    public long insertRow(String reportid, String url, int category, int displayorder) {
        ContentValues values = new ContentValues();
        values.put(ReportSQLiteHelper.REPORT_ID, reportid);
        values.put(ReportSQLiteHelper.STORAGE_URL, url);
        values.put(ReportSQLiteHelper.CATEGORY, category);
        values.put(ReportSQLiteHelper.DISPLAY_ORDER, displayorder);
        return database.insert(ReportSQLiteHelper.REPORT_IMAGES_TABLE, null, values);
    }


    /**
     * Reads every report row in table order with no filter or sort. The Synced column is not read,
     * so the returned objects carry no sync state.
     */
    public List<Reports> getAllReports() {
        List<Reports> reportsList = new ArrayList<Reports>();
        String table = ReportSQLiteHelper.REPORTS_TABLE;
        Cursor cursor = database.query(table, null, null, null, null, null, null);
        // An empty table yields an empty list rather than null. The do/while below relies on this
        // check because it reads the first row before testing for more.
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null)
                cursor.close();
            return reportsList; // return blank list element
        }
        cursor.moveToFirst();
        do {
            Reports reports = new Reports();
            // Columns are looked up by name, so fileName must exist; onUpgrade adds it to
            // databases older than version 4.
            String title = cursor.getString(cursor.getColumnIndex(TITLE));
            String author = cursor.getString(cursor.getColumnIndex(AUTHOR));
            String data = cursor.getString(cursor.getColumnIndex(DATA));
            String userid = cursor.getString(cursor.getColumnIndex(USER_ID));
            String serviceid = cursor.getString(cursor.getColumnIndex(SERVICE_ID));
            String reportid = cursor.getString(cursor.getColumnIndex(REPORT_ID));
            String createdAt = cursor.getString(cursor.getColumnIndex(CREATEDAT));
            String filename = cursor.getString(cursor.getColumnIndex(FILE_NAME));


            reports.setTitle(title);
            reports.setAuthor(author);
            reports.setData(data);
            reports.setUserid(userid);
            reports.setServiceid(serviceid);
            reports.setReportid(reportid);
            reports.setCreatedAt(createdAt);
            reports.setReportName(filename);
            reportsList.add(reports);
        } while (cursor.moveToNext());
        cursor.close();
        return reportsList;
    }

    /**
     * Prefix search on title: an argument of 'Pump' becomes the pattern 'Pump%', which matches
     * every title that starts with it. SQLite LIKE ignores case for ASCII letters by default, and
     * a '%' or '_' inside title acts as a wildcard.
     */
    public List<Reports> getSearchReports(String title) {
        List<Reports> reportsList = new ArrayList<Reports>();
        String table = ReportSQLiteHelper.REPORTS_TABLE;
        String selection = ReportSQLiteHelper.TITLE + " like ?";
        String[] selectionArgs = new String[]{title + "%"};
        Cursor cursor = database.query(table, null, selection, selectionArgs, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null)
                cursor.close();
            return reportsList; // return blank list element
        }
        cursor.moveToFirst();
        do {
            Reports reports = new Reports();
            String tle = cursor.getString(cursor.getColumnIndex(TITLE));
            String author = cursor.getString(cursor.getColumnIndex(AUTHOR));
            String data = cursor.getString(cursor.getColumnIndex(DATA));
            String userid = cursor.getString(cursor.getColumnIndex(USER_ID));
            String serviceid = cursor.getString(cursor.getColumnIndex(SERVICE_ID));
            String reportid = cursor.getString(cursor.getColumnIndex(REPORT_ID));
            String createdAt = cursor.getString(cursor.getColumnIndex(CREATEDAT));
            String filename = cursor.getString(cursor.getColumnIndex(FILE_NAME));

            reports.setTitle(tle);
            reports.setAuthor(author);
            reports.setData(data);
            reports.setUserid(userid);
            reports.setServiceid(serviceid);
            reports.setReportid(reportid);
            reports.setCreatedAt(createdAt);
            reports.setReportName(filename);
            reportsList.add(reports);
        } while (cursor.moveToNext());
        cursor.close();

        return reportsList;
    }

    /**
     * Returns the image rows whose reportid equals reportID, in table order. DISPLAY_ORDER is
     * neither read nor used for sorting.
     */
    public List<ReportImages> getAllReportImages(String reportID) {
        List<ReportImages> reportsImageList = new ArrayList<ReportImages>();
        String table = ReportSQLiteHelper.REPORT_IMAGES_TABLE;
        String selection = ReportSQLiteHelper.REPORT_ID + " = ?";
        // String.valueOf on a null reportID gives the text "null", which is then matched
        // literally.
        String[] selectionArgs = new String[]{String.valueOf(reportID)};
        Cursor cursor = database.query(table, null, selection, selectionArgs, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null)
                cursor.close();
            return reportsImageList; // return blank list element
        }
        cursor.moveToFirst();
        do {
            ReportImages reportimages = new ReportImages();
            String repID = cursor.getString(cursor.getColumnIndex(REPORT_ID));
            String url = cursor.getString(cursor.getColumnIndex(STORAGE_URL));
            // Paths under this old external-storage prefix are rewritten each time they are read;
            // the stored row keeps the old path.
            if(url.contains("/storage/emulated/0/Grundfos/R10000/"))
            {
                url = splitURL(url);
            }
            int cate = cursor.getInt(cursor.getColumnIndex(CATEGORY));

            reportimages.setReportid(repID);
            reportimages.setStorageurl(url);
            reportimages.setCategory(cate);
            reportsImageList.add(reportimages);
        } while (cursor.moveToNext());
        cursor.close();

        return reportsImageList;
    }

    // Maps an old external-storage image path to the app's internal files directory.
    public static String splitURL(String oldURL)
    {
        String newURL = null;
        try {
            // With limit 10 the path splits into at most 10 pieces, and the leading slash gives an
            // empty first piece. For /storage/emulated/0/P/Q/dir/img.jpg the pieces are "",
            // storage, emulated, 0, P, Q, dir, img.jpg, so index 6 is dir and index 7 is img.jpg.
            // Those two segments are kept under the new base directory.
            String[] appLabels = oldURL.split("/",10);
            newURL = "/data/user/0/com.soldarel.go/files/Soldarel/R10000/"+appLabels[6]+"/"+appLabels[7];

        }
        catch (Exception e)
        {
            // A path with fewer than eight pieces throws on the index lookup and ends up here with
            // newURL still null.
            return newURL;
        }
        return newURL;

    }

    /**
     * Appends one ArchiveWidget.FinalReportList per report row to the caller's list and returns
     * that same list. Entries already present are kept, so calling twice on one list adds each row
     * twice.
     */
    public ArrayList<ArchiveWidget.FinalReportList> getFinalReports(ArrayList<ArchiveWidget.FinalReportList> finalReportLists) {
        String table = ReportSQLiteHelper.REPORTS_TABLE;
        Cursor cursor = database.query(table, null, null, null, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null)
                cursor.close();
            return finalReportLists; // return blank list element
        }
        cursor.moveToFirst();
        do {
            ArchiveWidget.FinalReportList finalReportList = new ArchiveWidget.FinalReportList();

            Reports reports = new Reports();
            String title = cursor.getString(cursor.getColumnIndex(TITLE));
            String author = cursor.getString(cursor.getColumnIndex(AUTHOR));
            String data = cursor.getString(cursor.getColumnIndex(DATA));
            String userid = cursor.getString(cursor.getColumnIndex(USER_ID));
            String serviceid = cursor.getString(cursor.getColumnIndex(SERVICE_ID));
            String reportid = cursor.getString(cursor.getColumnIndex(REPORT_ID));
            String createdAt = cursor.getString(cursor.getColumnIndex(CREATEDAT));
            String filename = cursor.getString(cursor.getColumnIndex(FILE_NAME));


            reports.setTitle(title);
            reports.setAuthor(author);
            reports.setData(data);
            reports.setUserid(userid);
            reports.setServiceid(serviceid);
            reports.setReportid(reportid);
            reports.setCreatedAt(createdAt);
            reports.setReportName(filename);
            finalReportList.setFileName(filename);
            // The file date is the raw createdAt text; for rows converted by
            // updateCreatedAtReports, that is epoch milliseconds written as a string.
            finalReportList.setFileDate(createdAt);
            finalReportList.setReports(reports);
            finalReportLists.add(finalReportList);
        } while (cursor.moveToNext());
        cursor.close();
        return finalReportLists;
    }

    /**
     * categoryList is keyed by reportid. A row whose reportid is a key is marked "both" and given
     * the mapped value as its file id; any other row is marked "local" with an empty id. For
     * example, the map r1→f9 gives synced "both" and fileId f9 to the row with reportid r1.
     */
    public ArrayList<BrowseReportsWidget.FinalReportList> getFinalBrowseReports(ArrayList<BrowseReportsWidget.FinalReportList> finalReportLists,Map<String,String> categoryList) {
        String table = ReportSQLiteHelper.REPORTS_TABLE;
        Cursor cursor = database.query(table, null, null, null, null, null, null);
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null)
                cursor.close();
            return finalReportLists; // return blank list element
        }
        cursor.moveToFirst();
        do {
            BrowseReportsWidget.FinalReportList finalReportList = new BrowseReportsWidget.FinalReportList();

            Reports reports = new Reports();
            String title = cursor.getString(cursor.getColumnIndex(TITLE));
            String author = cursor.getString(cursor.getColumnIndex(AUTHOR));
            String data = cursor.getString(cursor.getColumnIndex(DATA));
            String userid = cursor.getString(cursor.getColumnIndex(USER_ID));
            String serviceid = cursor.getString(cursor.getColumnIndex(SERVICE_ID));
            String reportid = cursor.getString(cursor.getColumnIndex(REPORT_ID));
            String createdAt = cursor.getString(cursor.getColumnIndex(CREATEDAT));
            String filename = cursor.getString(cursor.getColumnIndex(FILE_NAME));


            reports.setTitle(title);
            reports.setAuthor(author);
            reports.setData(data);
            reports.setUserid(userid);
            reports.setServiceid(serviceid);
            reports.setReportid(reportid);
            reports.setCreatedAt(createdAt);
            reports.setReportName(filename);
            finalReportList.setFileName(filename);
            finalReportList.setFileDate(createdAt);
            finalReportList.setFileCreatedDate(createdAt);
            finalReportList.setReports(reports);
            finalReportList.setReportId(reportid);
            if(categoryList.containsKey(reportid))
            {
                finalReportList.setSynced("both");
                finalReportList.setFileId(categoryList.get(reportid));
            }
            else
            {
                finalReportList.setSynced("local");
                finalReportList.setFileId("");
            }
            finalReportLists.add(finalReportList);
        } while (cursor.moveToNext());
        cursor.close();
        return finalReportLists;
    }

    /**
     * Deletes by reportid through the helper, which also closes its handle; rows in the image
     * table are not touched.
     */
    public void deletedRow(String reportID) {

        dbHelper.deleteRow(reportID);
    }

    /**
     * The argument is matched against the reportid column, not used as a column name.
     */
    public boolean isReportExist(String column) {
        return dbHelper.isReportExist(column);
    }

    /**
     * Sets the Synced text on every row that has this reportid.
     */
    public void updateSyncedReports(String sync, String reportID) {
        dbHelper.updateSync(sync, reportID);
    }

    /**
     * Replaces the data text on every row that has this reportid.
     */
    public void updateOnlineReportsData(String data, String reportID) {
        dbHelper.updateDataForOnlineReport(data, reportID);
    }

    // Converts stored date strings to epoch milliseconds, trying each known locale until one parses.
    public void updateCreatedAtReports(String engDate) {
        // Each _id and its createdAt text are collected first and the cursor is closed before any
        // update runs.
        HashMap<String, String> oldvalue = new HashMap<String, String>();
        String table = ReportSQLiteHelper.REPORTS_TABLE;
        Cursor cursor = database.query(table, null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                oldvalue.put(cursor.getString(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex(CREATEDAT)));
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();


        for (Map.Entry<String, String> hashMapMap1 : oldvalue.entrySet()) {
            // For each row, the codes in LanguageMaps.languageCodes are tried in order until one
            // locale's month and AM/PM names parse the text, and the break then stops further
            // attempts. A row that no locale parses keeps its old text. The milliseconds come from
            // the device's default time zone.
            for (int i = 0; i < LanguageMaps.languageCodes.length; i++) {
                SimpleDateFormat f = new SimpleDateFormat(engDate, new Locale(LanguageMaps.languageCodes[i]));
                Date d;
                try {
                    d = f.parse(hashMapMap1.getValue());
                    long milliseconds = d.getTime();
                    ContentValues values = new ContentValues();
                    values.put(CREATEDAT, String.valueOf(milliseconds));
                    // _id is the table's integer key, joined straight into the where clause.
                    database.update(ReportSQLiteHelper.REPORTS_TABLE, values, "_id="+hashMapMap1.getKey() , null);
                    break;
                } catch (Exception e) {
                    // Failures are only logged, one line for each locale that does not parse.
                    Log.d("eee", "====Parse Exception === " + e.getMessage());
                }

            }

        }
    }

    /**
     * Rebuilds fileName for every report as Report_author_title_serviceid_date, with empty text
     * for blank parts. For example, author A, no title and serviceid S1 give Report_A__S1_
     * followed by the formatted date.
     */
    public void updateFileName()
    {
        String table = ReportSQLiteHelper.REPORTS_TABLE;
        Cursor cursor = database.query(table, null, null, null, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                String id = cursor.getString(cursor.getColumnIndex("_id"));
                String createdAt = cursor.getString(cursor.getColumnIndex(CREATEDAT));
                String title = cursor.getString(cursor.getColumnIndex(TITLE));
                String author = cursor.getString(cursor.getColumnIndex(AUTHOR));
                String serviceid = cursor.getString(cursor.getColumnIndex(SERVICE_ID));

                // In onUpgrade this runs after the createdAt conversion, so it receives the
                // converted value.
                String savingDate = MenuJSONReportView.reportSavingDateFormat(createdAt);

                String fileName = "Report"+"_"+(TextUtils.isEmpty(author)?"":author)+"_"+(TextUtils.isEmpty(title)?"":title)+"_"+(TextUtils.isEmpty(serviceid)?"":serviceid)+"_"+savingDate;
                ContentValues values = new ContentValues();
                values.put(FILE_NAME, fileName);
                database.update(ReportSQLiteHelper.REPORTS_TABLE, values, "_id="+id , null);
            } while (cursor.moveToNext());
        }

        if (cursor != null)
            cursor.close();


    }

    /**
     * If several rows match, each pass overwrites the same object and the last row wins. If none
     * match, an empty Reports with unset fields is returned rather than null.
     */
    public Reports getReportsData(String reportid)
    {
        String table = ReportSQLiteHelper.REPORTS_TABLE;
        String selection = ReportSQLiteHelper.REPORT_ID + " = ?";
        String[] selectionArgs = new String[]{String.valueOf(reportid)};
        Cursor cursor = database.query(table, null, selection, selectionArgs, null, null, null);
        Reports reports = new Reports();
        if (cursor != null && cursor.getCount() != 0) {
            cursor.moveToFirst();
            do {
                String title = cursor.getString(cursor.getColumnIndex(TITLE));
                String author = cursor.getString(cursor.getColumnIndex(AUTHOR));
                String data = cursor.getString(cursor.getColumnIndex(DATA));
                String userid = cursor.getString(cursor.getColumnIndex(USER_ID));
                String serviceid = cursor.getString(cursor.getColumnIndex(SERVICE_ID));
                String repid = cursor.getString(cursor.getColumnIndex(REPORT_ID));
                String createdAt = cursor.getString(cursor.getColumnIndex(CREATEDAT));
                String filename = cursor.getString(cursor.getColumnIndex(FILE_NAME));


                reports.setTitle(title);
                reports.setAuthor(author);
                reports.setData(data);
                reports.setUserid(userid);
                reports.setServiceid(serviceid);
                reports.setReportid(repid);
                reports.setCreatedAt(createdAt);
                reports.setReportName(filename);

            }while (cursor.moveToNext());

        }
        if (cursor != null)
            cursor.close();
        // Logs the full data text at error level on every call.
        Log.e("Report ", "Data == " + reports.getData());

        return reports;

    }
}

/*
 * Keeps the configuration data in a local SQLite database of three tables. `Classifications` holds
 * rows of classification id, application, unit and file name. `Properties` holds rows of property
 * id, value, group name and sort order. `PropertyMap` links classification ids to property ids.
 * The constructor opens a writable database through the nested helper, which creates or migrates
 * the schema. The three `insertRow` overloads fill one table each, picked by argument types. The
 * query methods build SQL text in which property ids and unit lists are inlined, while the
 * application and single unit are bound as `?` arguments. The units `SaVer1` and `SaVer2` expand
 * through `checkSaverProduct` into a fixed list of unit names. `getParameterValuesFilter` groups
 * its rows by group name in the instance map `searchParameters` and returns one group. The other
 * query methods return open cursors.
 */
package com.obnefen.r10k.gsc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GscDBAdapter {
    public static final String ID = "_id";

    public static final String CLASSIFICATIONID = "ClassificationID";
    public static final String APPLICATION = "Application";
    public static final String UNIT = "Unit";
    public static final String GSCFILENAME = "GSCFileName";

    public static final String PROPERTIEID = "PropertieID";
    public static final String VALUE = "Value";
    public static final String GROUPNAME = "GroupName";

    public static final String SORTORDER = "SortOrder";

    public static final String TAG = "GscDataBase";

    public static final String GSC_CONFIG_DATABASE_NAME = "GscConfigDataBase";
    public static final String PROPERTIES_DATABASE_TABLE = "Properties";
    public static final String PROPERTYMAP_DATABASE_TABLE = "PropertyMap";
    public static final String CLASSIFICATION_DATABASE_TABLE = "Classifications";

    /**
     * Passed to the helper; raising it makes `SQLiteOpenHelper` call `onUpgrade` on existing
     * databases.
     */
    public static int DATABASE_VERSION = 3;

    /**
     * `Properties` rows are joined to classifications through `PropertyMap` by `PropertieID`, not
     * by `_id`.
     */
    public static final String PROPERTIES_DATABASE_CREATE =
            "create table "
                    + PROPERTIES_DATABASE_TABLE
                    + " ("
                    + ID + " integer primary key autoincrement,"
                    + PROPERTIEID + " integer not null ,"
                    + VALUE + " text ,"
                    + GROUPNAME + " text ,"
                    + SORTORDER + " integer"
                    + ");";
    public static final String PROPERTYMAP_DATABASE_CREATE =
            "create table "
                    + PROPERTYMAP_DATABASE_TABLE
                    + " ("
                    + ID + " integer primary key autoincrement,"
                    + CLASSIFICATIONID + " integer , "
                    + PROPERTIEID + " integer "
                    + ");";

    /**
     * `COLLATE NOCASE` makes equality tests, `distinct` and `order by` on `Application` ignore
     * letter case.
     */
    public static final String CLASSIFICATION_DATABASE_CREATE =
            "create table "
                    + CLASSIFICATION_DATABASE_TABLE
                    + " ("
                    + ID + " integer primary key autoincrement,"
                    + CLASSIFICATIONID + " integer, "
                    + APPLICATION + " text COLLATE NOCASE ,"
                    + UNIT + " text ,"
                    + GSCFILENAME + " text"

                    + ");";

    /**
     * Static and overwritten by `checkSaverProduct`, so every instance sees the list last chosen.
     */
    public static String SAVER_LIST = "";
    /**
     * Already quoted SQL string literals, inlined as-is into `unit in (...)` clauses.
     */
    public static final String SAVER_LIST_1 = "\'MGE 1ph H\', \'MGE 3ph I\', \'MGE 3ph J\'";
    public static final String SAVER_LIST_2 =  "\'MGE 1ph H\', \'MGE 3ph I\', \'MGE 3ph J\'";

    public static int one = 0, two = 0, three = 0;

    /**
     * Maps a group name to the properties found in that group; rebuilt on each
     * `getParameterValuesFilter` call.
     */
    private Map<String, PropertyData> searchParameters;

    final Context context;

    DatabaseHelper DBHelper;
    SQLiteDatabase db;

    public GscDBAdapter(Context ctx) {
        this.context = ctx;
        searchParameters = new HashMap<String, PropertyData>();

        Log.d(TAG, "Opening DB");

        DBHelper = new DatabaseHelper(this.context);

        // If opening fails, `db` stays null; every method that uses the field needs a successful
        // open.
        try {
            this.db = DBHelper.getWritableDatabase();
        } catch (SQLiteException ex) {
            Log.w(TAG, "Unable to open database!");
        }
    }

    public SQLiteDatabase getSQLiteDatabase() {
        return db;
    }

    /**
     * `SQLiteOpenHelper` calls `onCreate` for a new database file and `onUpgrade` when the stored
     * version is lower than `DATABASE_VERSION`.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, GSC_CONFIG_DATABASE_NAME, null, DATABASE_VERSION);

        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // One failing statement is logged, and the tables after it in this block are not
            // created.
            try {

                db.execSQL(PROPERTIES_DATABASE_CREATE);
                db.execSQL(PROPERTYMAP_DATABASE_CREATE);
                db.execSQL(CLASSIFICATION_DATABASE_CREATE);

            } catch (SQLException ex) {
                Log.e("Error", ex.getMessage());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.w(TAG, "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
            // Databases at version 1 lack `SortOrder` in `Properties`, so the column is added;
            // later versions skip this step.
            if(oldVersion == 1) {
                db.execSQL("ALTER TABLE " + PROPERTIES_DATABASE_TABLE + " ADD COLUMN " + SORTORDER +  " INTEGER");
            }

            // Rebuild the classifications table so that Application compares without case
            db.execSQL("create table Classifications1 (" + ID + " integer primary key autoincrement," +
                    CLASSIFICATIONID + " integer, "+ APPLICATION + " text COLLATE NOCASE ," + UNIT + " text ," + GSCFILENAME + " text)");
            // `SELECT *` copies by position, so the old table must have the same five columns in
            // the same order as the new one.
            db.execSQL("INSERT INTO Classifications1 SELECT * FROM Classifications");
            db.execSQL("DROP TABLE Classifications");
            db.execSQL("ALTER TABLE Classifications1 RENAME TO Classifications");
        }
    }

    public void close() {
        DBHelper.close();
    }

    /**
     * Uses the database passed in rather than the field. It empties all three tables but keeps
     * their schema.
     */
    public void deleteData(SQLiteDatabase db) {
        db.execSQL("delete from " + CLASSIFICATION_DATABASE_TABLE);
        db.execSQL("delete from " + PROPERTIES_DATABASE_TABLE);
        db.execSQL("delete from " + PROPERTYMAP_DATABASE_TABLE);
    }


    /**
     * The overloads differ only in parameter types. This one (int, String, String, String) writes
     * a classification row. Like all three, it returns the new row id, or -1 when
     * `SQLiteDatabase.insert` fails.
     */
    public long insertRow(int classification_id, String application,
                          String unit, String gsc_filename) {

        ContentValues values = new ContentValues();
        values.put(CLASSIFICATIONID, classification_id);
        values.put(APPLICATION, application);
        values.put(UNIT, unit);
        values.put(GSCFILENAME, gsc_filename);

        return db.insert(CLASSIFICATION_DATABASE_TABLE, null, values);
    }

    /**
     * (int, String, String, int) writes a property row with its sort order.
     */
    public long insertRow(int propertie_id, String value,
                          String groupName, int sorOrder) {

        ContentValues values = new ContentValues();
        values.put(PROPERTIEID, propertie_id);
        values.put(VALUE, value);
        values.put(GROUPNAME, groupName);
        values.put(SORTORDER, sorOrder);

        return db.insert(PROPERTIES_DATABASE_TABLE, null, values);
    }

    /**
     * (int, int) writes one classification-to-property link.
     */
    public long insertRow(int classification_id, int propertie_id) {
        ContentValues values = new ContentValues();
        values.put(CLASSIFICATIONID, classification_id);
        values.put(PROPERTIEID, propertie_id);

        return db.insert(PROPERTYMAP_DATABASE_TABLE, null, values);
    }


    /**
     * `proertiedIds` is a comma-separated id list inlined into the SQL. The result has the `_id`
     * and file name of classifications that carry every listed property and match the application
     * and unit. `unitName` must not be null, because it is compared with `equals`.
     */
    public Cursor getFinalSearchResults(String proertiedIds, String appName, String unitName) {
        String sqlallap;
        String selectSql;
        String whereSql;
        int i;

        sqlallap = "";
        selectSql = "";
        whereSql = "";
        if (proertiedIds != null && !proertiedIds.equals("")) {
            String ids[] = proertiedIds.split(",");

            // With a single id, one `in` sub-select is enough.
            if (ids.length == 1) {

                if (unitName.equals("SaVer1") || unitName.equals("SaVer2")) {
                    sqlallap = "select _id, GSCFileName from classifications where " +
                            "classificationId in (select classificationId  from propertyMap where propertieId in (" + proertiedIds + ")) " +
                            "and application = ? " +
                            "and unit in (" + checkSaverProduct(unitName) + ")";
                } else {
                    sqlallap = "select _id, GSCFileName from classifications where " +
                            "classificationId in (select classificationId  from propertyMap where propertieId in (" + proertiedIds + ")) " +
                            "and application = ? " +
                            "and unit = ?";
                }


            } else {

                // Nest one sub-select per id so that only classifications holding all ids remain
                selectSql += "SELECT classificationId  from propertyMap where propertieId = " + ids[0];
                // For ids `5,7,9` the text becomes `in ( SELECT…IN ( SELECT…IN ( SELECT…
                // propertieId = 5 ) AND propertieId in (7) ) AND propertieId in (9) )`. Each level
                // keeps only classifications from the level below that also link to the next id.
                for (i = 1; i < ids.length; i++) {

                    whereSql += "SELECT classificationId  from propertyMap where classificationId IN ( ";
                    selectSql += ") AND propertieId in " + "(" + ids[i] + ")";
                }

                sqlallap = "SELECT _id, GSCFileName from classifications where classificationId in ("
                        + whereSql + selectSql;

                if (unitName.equals("SaVer1") || unitName.equals("SaVer2")) {
                    sqlallap += " ) and application = ? and unit in (" + checkSaverProduct(unitName) + ")";

                } else {
                    sqlallap += " ) and application = ? and unit = ?";
                }


            }

        } else {

            if (unitName.equals("SaVer1") || unitName.equals("SaVer2")) {



                sqlallap = "select _id, GSCFileName from classifications  where application = ? and unit in (" + checkSaverProduct(unitName) + ")";

            } else {

                sqlallap = "select _id, GSCFileName from classifications  where application = ? and unit = ?";

            }
        }


        // The argument count must match the `?` marks. SaVer queries inline the unit list, so only
        // the application is bound.
        String[] args = unitName.equals("SaVer1") || unitName.equals("SaVer2")
                ? new String[]{String.valueOf(appName)}
                : new String[]{String.valueOf(appName), unitName};
        Cursor c = db.rawQuery(sqlallap, args);


        // A non-empty cursor is moved to its first row. An empty one is returned as is, so callers
        // must check the count.
        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            return c;

        } else {
            //no records will be displayed with our filter
            return c;
        }

    }


    public Cursor getProductNumbers(String productprefix) throws SQLException {

        String[] p = new String[]{ID, GSCFILENAME};


        // `%` is appended for a prefix match; a `_` or `%` inside the prefix also acts as a `LIKE`
        // wildcard.
        Cursor c = db.query(CLASSIFICATION_DATABASE_TABLE, p, GSCFILENAME + " like ? ",
                new String[]{productprefix + "%"}, null, null, null);


        if (c != null) {
            c.getCount();
        }


        return c;
    }


    /**
     * `productprefix` is inlined after `in`, so it must be a complete parenthesised list of quoted
     * names. Its closing parenthesis is the only thing separating it from the following `order
     * by`.
     */
    public Cursor getProductNumbersAndParameters(String productprefix) throws SQLException {

        String joinSql;

        joinSql =
                "SELECT Classifications._id,Classifications.GSCFileName, Classifications.Application, Properties.Value, Properties.GroupName" +
                        " FROM (Classifications INNER JOIN PropertyMap ON Classifications.ClassificationID = PropertyMap.ClassificationID)" +
                        " INNER JOIN Properties ON PropertyMap.PropertieID = Properties.PropertieID" +
                        " where Classifications.GSCFileName in " + productprefix +
                        "order by Classifications.GSCFileName;";


        Cursor m = db.rawQuery(joinSql, null);
        Log.i("GSC", "Cursor count:" + m.getCount());


        // The loop only logs each row. It leaves the cursor after the last row, so callers must
        // reposition it before reading.
        if (m != null && m.getCount() != 0) {

            m.moveToFirst();

            do {


                String id = m.getString(m.getColumnIndex("_id"));
                String applications = m.getString(m.getColumnIndex("GSCFileName"));
                String groupName = m.getString(m.getColumnIndex("GroupName"));
                String groupVale = m.getString(m.getColumnIndex("Value"));


                Log.d("", "  id :XXXXX " + id);
                Log.d("", "  applications :XXXXX " + applications);
                Log.d("", "  groupName :XXXXX " + groupName);
                Log.d("", "  groupVale :XXXXX " + groupVale);

            } while (m.moveToNext());


        }

        return m;
    }

    /**
     * Only called after the caller has matched `SaVer1` or `SaVer2`. Any other name returns
     * whatever list was set last, starting as empty.
     */
    private String checkSaverProduct(String productName) {
        if (productName.equals("SaVer1")) {
            SAVER_LIST = SAVER_LIST_1;
        } else if (productName.equals("SaVer2")) {
            SAVER_LIST = SAVER_LIST_2;
        }
        return SAVER_LIST;
    }


    /**
     * Returns the properties linked to any classification of the given application, ordered by
     * `SortOrder`. A null `unitName` drops the unit filter; an empty one is compared as a real
     * unit. Because the `GROUP BY` includes the unique `_id`, each property row appears once.
     */
    public Cursor getParameterValues(String appName, String unitName) {
        String sqlallap;



        if (unitName == null){
            sqlallap = "SELECT Properties._id, Properties.PropertieID, Properties.Value, Properties.GroupName, Properties.SortOrder " +
                    "FROM Properties " +
                    "WHERE propertieID in " +
                    "(select propertieId from propertyMap where classificationId in " +
                    "(select ClassificationId from classifications where application = ?))" +
                    " GROUP BY  Properties._id, Properties.PropertieID, Properties.Value, Properties.GroupName, Properties.SortOrder order by Properties.SortOrder";

        }else {

            if (unitName.equals("SaVer1") || unitName.equals("SaVer2")) {

                sqlallap = "SELECT Properties._id, Properties.PropertieID, Properties.Value, Properties.GroupName, Properties.SortOrder " +
                        "FROM Properties " +
                        "WHERE propertieID in " +
                        "(select propertieId from propertyMap where classificationId in " +
                        "(select ClassificationId from classifications where application = ? and unit in (" + checkSaverProduct(unitName) + ")))" +
                        " GROUP BY  Properties._id, Properties.PropertieID, Properties.Value, Properties.GroupName, Properties.SortOrder order by Properties.SortOrder";

            } else {

                sqlallap = "SELECT Properties._id, Properties.PropertieID, Properties.Value, Properties.GroupName, Properties.SortOrder " +
                        "FROM Properties " +
                        "WHERE propertieID in " +
                        "(select propertieId from propertyMap where classificationId in " +
                        "(select ClassificationId from classifications where application = ? and unit = ?))" +
                        " GROUP BY  Properties._id, Properties.PropertieID, Properties.Value, Properties.GroupName, Properties.SortOrder order by Properties.SortOrder";

            }
        }



        Log.d("databaselog","sqlallap "+sqlallap);
        // Mirrors the three query forms: two arguments only for a plain non-null unit, otherwise
        // just the application.
        String[] args = unitName != null && !unitName.equals("SaVer1") && !unitName.equals("SaVer2")
                ? new String[]{String.valueOf(appName), unitName}
                : new String[]{String.valueOf(appName)};
        Cursor c = db.rawQuery(sqlallap, args);

        if (c != null && c.getCount() != 0) {
            c.moveToFirst();
            return c;

        } else {
            //no records will be displayed with our filter
            return c;
        }
    }


    /**
     * Finds the classifications matching the application, the optional unit and all ids in
     * `listOfProps`. It then collects every property linked to them, groups those by group name
     * and returns the group named `selFilter`, or an empty list. Here both null and empty
     * `unitName` drop the unit filter.
     */
    public List<PropertyInfo> getParameterValuesFilter(String applicationName, String unitName,
                                                       List<Integer> listOfProps, String selFilter) {
        String sqlall;

        List<PropertyInfo> pInfoList = new ArrayList<PropertyInfo>();

        int i;

        sqlall = "";


            if (listOfProps != null && !listOfProps.isEmpty()) {
                if (listOfProps.size() == 1) {

                    if (unitName != null && !unitName.equals("")) {

                        if (unitName.equals("SaVer1") || unitName.equals("SaVer2")) {

                            sqlall = "select classificationId " +
                                    "from classifications " +
                                    "where classificationId in " +
                                    "(select classificationId  from propertyMap where propertieId in (" + listOfProps.get(0).toString() + ")) " +
                                    "and application = ? " +
                                    "and unit in (" + checkSaverProduct(unitName) + ")";

                        }else{

                            sqlall = "select classificationId " +
                                    "from classifications " +
                                    "where classificationId in " +
                                    "(select classificationId  from propertyMap where propertieId in (" + listOfProps.get(0).toString() + ")) " +
                                    "and application = ? " +
                                    "and unit = ?";

                        }

                    }else {

                        sqlall = "select classificationId " +
                                "from classifications " +
                                "where classificationId in " +
                                "(select classificationId  from propertyMap where propertieId in (" + listOfProps.get(0).toString() + ")) " +
                                "and application = ? ";

                    }

                } else {

                    // Nest one sub-select per id so that only classifications holding all ids remain
                    String selectSql = "select classificationId from propertyMap where propertieId = " + listOfProps.get(0).toString();
                    String whereSql = "";
                    String whereSql1 = "";
                    // Same nesting as in `getFinalSearchResults`. For ids `[3, 8]` the text is `in
                    // ( select…in ( select… propertieId = 3 ) and propertieId in (8)`, closed by
                    // the `" )"` added below.
                    for (i = 1; i < listOfProps.size(); i++) {

                        whereSql1 = whereSql1 + "select classificationId  from propertyMap where classificationId in ( ";
                        whereSql = whereSql + ") and propertieId in " + "(" + listOfProps.get(i).toString() + ")";
                    }

                    sqlall = "select classificationId " +
                            "from classifications " +
                            "where classificationId in (" + whereSql1 + selectSql + whereSql;

                    if (unitName != null && !unitName.equals("")) {

                        if (unitName.equals("SaVer1") || unitName.equals("SaVer2")) {

                            sqlall += " ) and application = ? and unit in (" + checkSaverProduct(unitName) + ")";

                        } else {

                            sqlall += " ) and application = ? and unit = ?";

                        }
                    } else {

                        sqlall += " ) and application = ? ";

                    }


                }
            } else {

                if (unitName != null && !unitName.equals("")) {

                    if (unitName.equals("SaVer1") || unitName.equals("SaVer2")) {

                        sqlall = "select classificationId from classifications  where application = ? and unit in (" + checkSaverProduct(unitName) + ")";

                    } else {

                        sqlall = "select classificationId from classifications  where application = ? and unit = ? ";

                    }
                } else {

                    sqlall = "select classificationId from classifications  where application = ? ";
                }

            }


        // Two more sub-selects turn the matching classification ids into their linked property
        // ids, then into the property rows.
        String selectSql1 = "select propertieId from propertyMap where classificationId in (" + sqlall + ")";

        String selectSql2 = "select _id, properties.propertieID, properties.value, properties.groupName from properties where propertieID in ("
                + selectSql1 + ")";

        String[] args = unitName != null && !unitName.equals("") && !unitName.equals("SaVer1") && !unitName.equals("SaVer2")
                ? new String[]{String.valueOf(applicationName), unitName}
                : new String[]{String.valueOf(applicationName)};
        Cursor m = db.rawQuery(selectSql2, args);
        // Cleared before filling so groups from an earlier call do not carry over.
        searchParameters.clear();

        if (m != null && m.getCount() != 0) {

            m.moveToFirst();

            do {
                String groupValue = m.getString(m.getColumnIndex("GroupName"));
                String propValue = m.getString(m.getColumnIndex("Value"));
                int propID = m.getInt(m.getColumnIndex("PropertieID"));


                PropertyInfo pinfo = new PropertyInfo();

                pinfo.GroupName = groupValue;
                pinfo.PropertieValue = propValue;
                pinfo.PropertieId = propID;


                // Rows are grouped here by their `GroupName` value, the key later looked up with
                // `selFilter`.
                AddParameters(groupValue, pinfo);

            } while (m.moveToNext());

            if (searchParameters.containsKey(selFilter)) {

                pInfoList = searchParameters.get(selFilter).getPropertyInfos();
            }

        } else if (m != null) {
            m.getCount();
        }

        // Unlike the other query methods, this one closes its cursor, because it returns plain
        // objects.
        if (m != null) {
            m.close();
        }
        return pInfoList;
    }

    /**
     * The first info seen for a group creates its `PropertyData` with `SelectedPropertieId` set to
     * 0. Later infos are appended to the same entry.
     */
    public void AddParameters(String groupName, PropertyInfo propertyInfo) {
        if (searchParameters.containsKey(groupName)) {
            PropertyData propertyData = searchParameters.get(groupName);
            propertyData.AddPropertyInfo(propertyInfo);
        } else {

            List<PropertyInfo> prInfoList = new ArrayList<PropertyInfo>();
            prInfoList.add(propertyInfo);

            PropertyData propertyData = new PropertyData(prInfoList);
            propertyData.SelectedPropertieId = 0;
            searchParameters.put(groupName, propertyData);
        }

    }


    /**
     * Returns the distinct application names for a unit, sorted alphabetically. Through the
     * `NOCASE` column, names that differ only in case count as one. SaVer units bind no arguments,
     * so `args` is null. `unitName` must not be null.
     */
    public Cursor getAllApplications(String unitName) {
        String sqlAll = "";
        String[] args;

        if (unitName.equals("SaVer1") || unitName.equals("SaVer2")) {

            sqlAll = "select distinct Application from " + CLASSIFICATION_DATABASE_TABLE + " where unit in (" + checkSaverProduct(unitName) + ") order by Application";
            args = null;

        } else {

            sqlAll = "select distinct Application from " + CLASSIFICATION_DATABASE_TABLE + " where unit = ? order by Application";
            args = new String[]{unitName};

        }

        Cursor c1 = db.rawQuery(sqlAll, args);


        if (c1 != null && c1.getCount() != 0) {
            c1.moveToFirst();
            return c1;

        } else {
            return c1;
        }


    }

}

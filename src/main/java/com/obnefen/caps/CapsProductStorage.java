/*
 * Stores projects, products filed under a project id, and documents keyed by URL with a last-used
 * time, all in one SQLite database. The constructor opens the database through the nested helper,
 * which creates the tables or rebuilds them on upgrade. Each data method first checks the shared
 * db handle, which stays null if opening failed and is set to null by close; when it is null the
 * method logs and returns a default. Favorites and compare lists reuse the products table under
 * two reserved negative project ids. Adding or removing a product also stamps that project's
 * modified time with the current time.
 */
package com.obnefen.caps;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.soldarel.go.R;
import com.obnefen.caps.model.PersistentDocument;
import com.obnefen.caps.model.PersistentProduct;
import com.obnefen.caps.model.PersistentProject;
import com.obnefen.r10k.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * Saves selected products to persistent sqlite database.
 * 
 */
public class CapsProductStorage {

    private final static String TAG = "CapsProductStorage";

    /**
     * Kept so close can release the helper as well as the database; close sets it to null.
     */
    private MyOpenHelper openHelper;

    /**
     * Null when getWritableDatabase threw in the constructor or after close; every data method
     * branches on this before running SQL.
     */
    private SQLiteDatabase db;

    /**
     * Creates the schema on first open and rebuilds it on upgrade; being static, it reaches only
     * the outer class's static constants such as the table definitions and TAG.
     */
    static class MyOpenHelper extends SQLiteOpenHelper {

	public MyOpenHelper(Context context)
	{
	    // Passing DATABASE_VERSION makes SQLiteOpenHelper call onCreate when no file exists and
	    // onUpgrade when the file's stored version is lower, for example 9 against 10.
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) // Called when no database exists
	                                        // on disk and the helper class
	                                        // needs to create a new one.
	{
	    Log.d(TAG, "onCreate");
	    // An SQLiteException is caught and logged rather than rethrown, so tables created before a
	    // failing statement stay and the database still opens.
	    try {

		db.execSQL(PRODUCTS_TABLE_CREATE);
		db.execSQL(PROJECTS_TABLE_CREATE);
		db.execSQL(DOCUMENTS_TABLE_CREATE);
		Log.w(TAG, "onCreate completed");
	    } catch (SQLiteException e) {
		Log.w(TAG, "onCreate failed", e);
	    }
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) // Called
	                                                                         // when
	                                                                         // the
	                                                                         // database
	                                                                         // on
	                                                                         // disk
	                                                                         // has
	                                                                         // an
	                                                                         // older
	                                                                         // version.
	{
	    // Drop all tables and recreate them
	    if ((oldVersion < 10) && (newVersion == 10)) {
		// Any version below 10 moving to exactly 10 discards every stored project, product,
		// favorite and document: all four tables are dropped, including the favoriteProducts table
		// this version no longer creates, and the three current ones are rebuilt. Any other pair
		// of versions leaves the schema as it is.
		Log.d(TAG, "upgrading DB: " + DATABASE_NAME + ", oldVersion: " + oldVersion + " newVersion: "
		        + newVersion);
		db.execSQL("DROP TABLE IF EXISTS " + FAVORITES_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + PROJECTS_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + PRODUCTS_TABLE_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + DOCUMENTS_TABLE_NAME);
		db.execSQL(PROJECTS_TABLE_CREATE);
		db.execSQL(PRODUCTS_TABLE_CREATE);
		db.execSQL(DOCUMENTS_TABLE_CREATE);
	    }
	}

    }

    ////////////////// Defines the database//////////////////////
    private static final String DATABASE_NAME = "capsProducts";
    /**
     * Raising this number makes onUpgrade run on existing installs; its drop-and-recreate branch
     * is taken only when the new version is exactly 10.
     */
    private static final int DATABASE_VERSION = 10;

    private static final String PROJECTS_TABLE_NAME = "projects";
    private static final String PROJECTS_KEY_ID = "projectId";
    private static final String PROJECTS_KEY_NAME = "projectName";
    private static final String PROJECTS_KEY_DATE_MODIFIED = "projectDateModified";
    private static final String PROJECTS_KEY_DATE_CREATED = "projectDateCreated";
    private static final String PROJECTS_KEY_DESCRIPTION = "projectDescription";
    /**
     * Not a stored column: it names the COUNT alias produced by the subquery joined in the two
     * project queries.
     */
    private static final String PROJECTS_PRODUCT_COUNT = "projectProductCount";
    /**
     * Project ids come from AUTOINCREMENT, so stored projects get positive ids and never share an
     * id with the negative reserved favorite and compare ids. Dates are INTEGER milliseconds;
     * insert leaves the modified column empty and a separate update fills it.
     */
    private static final String PROJECTS_TABLE_CREATE = "CREATE TABLE " + PROJECTS_TABLE_NAME + " ("
            + PROJECTS_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + PROJECTS_KEY_NAME + " varchar(255)," + PROJECTS_KEY_DESCRIPTION
            + " varchar(2040)," + PROJECTS_KEY_DATE_CREATED + " INTEGER," + PROJECTS_KEY_DATE_MODIFIED + " INTEGER);";

    private static final String FAVORITES_TABLE_NAME = "favoriteProducts";

    private static final String PRODUCTS_TABLE_NAME = "products";
    private static final String PRODUCTS_KEY_NUMBER = "pumpSystemId";
    private static final String PRODUCTS_KEY_PRODUCT_NUMBER = "productNumber";
    private static final String PRODUCTS_KEY_NAME = "productName";
    private static final String PRODUCTS_KEY_PHASE = "productPhase";
    private static final String PRODUCTS_KEY_VOLTAGE = "productVoltage";
    private static final String PRODUCTS_KEY_FREQUENCY = "productFrequency";
    private static final String PRODUCTS_PROJECT_ID = "productProjectID";

    /**
     * The composite primary key on project id and pump system id lets a product appear once per
     * project, favorites list or compare list; inserting the same pair again fails, and
     * SQLiteDatabase.insert reports that by returning -1 rather than throwing.
     */
    private static final String PRODUCTS_TABLE_CREATE = "CREATE TABLE " + PRODUCTS_TABLE_NAME + " (" + PRODUCTS_KEY_NUMBER
            + " char(8)," + PRODUCTS_KEY_PRODUCT_NUMBER + " char(8)," + PRODUCTS_KEY_NAME + " varchar(255)," + PRODUCTS_KEY_PHASE
            + " varchar(255)," + PRODUCTS_KEY_VOLTAGE + " varchar(255)," + PRODUCTS_KEY_FREQUENCY + " varchar(255),"
            + PRODUCTS_PROJECT_ID + " INTEGER," + "CONSTRAINT primaryKey PRIMARY KEY (" + PRODUCTS_PROJECT_ID + ","
            + PRODUCTS_KEY_NUMBER + ")," + "CONSTRAINT projectForeign FOREIGN KEY(" + PRODUCTS_PROJECT_ID + ") REFERENCES "
            + PROJECTS_TABLE_NAME + "(" + PRODUCTS_PROJECT_ID + ") ON DELETE CASCADE" + ");";

    private static final String DOCUMENTS_TABLE_NAME = "documents";

    private static final String DOCUMENTS_KEY_DATE = "documentsDate";

    private static final String DOCUMENTS_KEY_URL = "documentsUrl";

    private static final String DOCUMENTS_KEY_FILE_NAME = "documentsFileName";

    /**
     * The URL is the primary key, so each URL has at most one row; the date column holds the
     * last-used time in milliseconds.
     */
    private static final String DOCUMENTS_TABLE_CREATE = "CREATE TABLE " + DOCUMENTS_TABLE_NAME + " (" + DOCUMENTS_KEY_URL + " varchar(255) PRIMARY KEY,"
            + DOCUMENTS_KEY_FILE_NAME + " varchar(255)," + DOCUMENTS_KEY_DATE + " INTEGER" + ");";

    ////////////////// database //////////////////////

    // reserved project id for compare operations.
    private static final int COMPARE_ID = -2;

    // reserved project id for favorite operations.
    private static final int FAVORITES_ID = -1;

    /**
     * getWritableDatabase creates or upgrades the file as needed; if it throws, db stays null and
     * each method afterwards logs and returns its default.
     */
    public CapsProductStorage(Context context) {
	Log.d(TAG, "Opening DB");
	openHelper = new MyOpenHelper(context);

	try {
	    db = openHelper.getWritableDatabase();
	} catch (SQLiteException ex) {
	    Log.w(TAG, "Unable to open database!");
	}
    }

    public void saveDocument(PersistentDocument document) {
	if (db == null) {
	    android.util.Log.w(TAG, "database instance is null, cannot perform update");
	    return;
	}

	// Inserting a URL that already exists breaks the primary key; insert then returns -1, the
	// stored row keeps its older date, and the log line below still runs.
	ContentValues rowValues = new ContentValues();
	rowValues.put(DOCUMENTS_KEY_URL, document.getUrl());
	rowValues.put(DOCUMENTS_KEY_FILE_NAME, document.getFileName());
	rowValues.put(DOCUMENTS_KEY_DATE, document.getLastUsed().getTime());
	db.insert(DOCUMENTS_TABLE_NAME, null, rowValues);

	Log.d(TAG, "a document was saved to the DB " + document);
    }

    public PersistentDocument getDocumentFromUrl(String url) {
	if (db == null) {
	    android.util.Log.w(TAG, "database instance is null, cannot perform selection");
	    return null; // null if not found.
	}

	String whereClause = " " + "SELECT" + " " + DOCUMENTS_KEY_URL + ", " + DOCUMENTS_KEY_FILE_NAME + ", "
	        + DOCUMENTS_KEY_DATE + " " + "FROM" + " " + DOCUMENTS_TABLE_NAME + " " + "WHERE" + " " + DOCUMENTS_KEY_URL + "=?";

	// The URL is bound as a selection argument, so quotes inside it need no escaping.
	Cursor cursor = db.rawQuery(whereClause, new String[] { String.valueOf(url) });
	if (cursor.moveToFirst()) {
	    PersistentDocument doc = new PersistentDocument(cursor.getString(cursor.getColumnIndex(DOCUMENTS_KEY_URL)),
		    cursor.getString(cursor.getColumnIndex(DOCUMENTS_KEY_FILE_NAME)),
		    new Date(cursor.getLong(cursor.getColumnIndex(DOCUMENTS_KEY_DATE))));

	    // The date is read a second time here to log it with its millisecond value.
	    long l = cursor.getLong(cursor.getColumnIndex(DOCUMENTS_KEY_DATE));
	    // The cursor is closed before updateTimeStampForDocument runs its own statement on the
	    // same database.
	    cursor.close();
	    Date testengDate = new Date(l);
	    android.util.Log.w(TAG, "product with date: " + testengDate + " corresponding to ms: " + l);

	    // This stamps the row with the current time, but doc keeps the date read above; a row last
	    // used at 1000 ms returns a document dated 1000 ms while the table now holds the current
	    // time.
	    updateTimeStampForDocument(doc);

	    Log.w(TAG, "retrived " + doc + " from the db");
	    return doc;
	} else {
	    cursor.close();
	    return null;
	}

    }

    public List<PersistentDocument> getAllDocuments() {
	if (db == null) {
	    android.util.Log.w(TAG, "database instance is null, cannot perform selection");
	    // Returns null rather than an empty list when the database is unavailable, so callers must
	    // check for null; the project and product queries return empty lists instead.
	    return null;
	}

	List<PersistentDocument> docList = new ArrayList<PersistentDocument>();
	String whereClause = " " + "SELECT" + " " + DOCUMENTS_KEY_URL + ", " + DOCUMENTS_KEY_FILE_NAME + ", "
	        + DOCUMENTS_KEY_DATE + " " + "FROM" + " " + DOCUMENTS_TABLE_NAME;

	// No ORDER BY is given, so the list follows whatever row order SQLite returns.
	Cursor cursor = db.rawQuery(whereClause, null);

	if (cursor.moveToFirst()) {
	    do {
		docList.add(new PersistentDocument(cursor.getString(cursor.getColumnIndex(DOCUMENTS_KEY_URL)),
		        cursor.getString(cursor.getColumnIndex(DOCUMENTS_KEY_FILE_NAME)),
		        new Date(cursor.getLong(cursor.getColumnIndex(DOCUMENTS_KEY_DATE)))));
	    } while (cursor.moveToNext());
	}

	cursor.close();
	return docList;
    }

    public void removeDocument(PersistentDocument document) {
	if (db == null) {
	    android.util.Log.w(TAG, "database instance is null, cannot perform removal");
	    return;
	}

	// Deletes by URL alone; a URL with no row deletes nothing and raises no error.
	db.delete(DOCUMENTS_TABLE_NAME, DOCUMENTS_KEY_URL + " = ?", new String[] { document.getUrl() });

    }

    private void updateTimeStampForDocument(PersistentDocument document) {
	if (db == null) {
	    android.util.Log.w(TAG, "database instance is null, cannot perform update");
	    return;
	}

	// The current time is a number and is concatenated into the SQL, while the URL goes through a
	// bound argument.
	Date d = new Date();
	// update the last used date in place instead of removing and re-inserting
	String whereClause = "UPDATE" + " " + DOCUMENTS_TABLE_NAME + " " + "SET" + " " + DOCUMENTS_KEY_DATE + "="
	        + d.getTime() + " " + "WHERE" + " " + DOCUMENTS_KEY_URL + "=?" + ";";
	db.execSQL(whereClause, new Object[] { document.getUrl() });

    }

    public void updateProject(PersistentProject project) {
	if (db == null) {
	    android.util.Log.w(TAG, "database instance is null, cannot perform update");
	    return;
	}

	// Name and description are quoted with sqlEscapeString, which wraps them in single quotes and
	// doubles any quote inside, so it's ready becomes 'it''s ready'; the numeric date and id are
	// concatenated directly.
	String whereClause = "UPDATE" + " " + PROJECTS_TABLE_NAME + " " + "SET" + " " + PROJECTS_KEY_NAME + "="
	        + DatabaseUtils.sqlEscapeString(project.getName()) + ", " + PROJECTS_KEY_DATE_CREATED + "="
	        + project.getDateCreated().getTime() + ", " + PROJECTS_KEY_DESCRIPTION + "="
	        + DatabaseUtils.sqlEscapeString(project.getDescription()) + " " + "WHERE" + " " + PROJECTS_KEY_ID + "="
	        + project.getId() + ";";
	db.execSQL(whereClause);
	// The modified date is not in the SET list above; this second statement refreshes it with the
	// current time.
	updateProjectModificationDate(project);
    }

    public void updateProjectModificationDate(PersistentProject project) {
	updateProjectModificationDateById(project.getId());
    }

    private void updateProjectModificationDateById(int id) {
	if (db == null) {
	    Log.w(TAG, "Database instance is null, cannot modify data");
	    return;
	}

	// An id that matches no project row updates zero rows without error, which is what happens for
	// the reserved favorite and compare ids.
	String whereClause = "UPDATE" + " " + PROJECTS_TABLE_NAME + " " + "SET" + " " + PROJECTS_KEY_DATE_MODIFIED + "="
	        + new Date().getTime() + " " + "WHERE" + " " + PROJECTS_KEY_ID + "=" + id;
	db.execSQL(whereClause);
    }

    public PersistentProject getProjectById(int id) {
	if (db == null) {
	    Log.w(TAG, "Database instance is null, cannot get data");
	    return null;
	}
	// The subquery counts only this project's products, and the LEFT JOIN keeps the project row
	// even when it has none, in which case the count column is NULL.
	String queryString = "SELECT " + PROJECTS_KEY_ID + ", " + PROJECTS_KEY_NAME + ", " + PROJECTS_KEY_DESCRIPTION + ", "
	        + PROJECTS_KEY_DATE_CREATED + ", " + PROJECTS_KEY_DATE_MODIFIED + ", " + PROJECTS_PRODUCT_COUNT + " "
	        + "FROM "
	        + PROJECTS_TABLE_NAME
	        + " "
	        + // join products and projects in order to obtain the product
	          // count of the project
	        "LEFT JOIN (SELECT " + PRODUCTS_PROJECT_ID + ", COUNT(" + PRODUCTS_KEY_NUMBER + ") AS "
	        + PROJECTS_PRODUCT_COUNT + " " + "FROM " + PRODUCTS_TABLE_NAME + " WHERE " + PRODUCTS_PROJECT_ID + "=" + id
	        + " GROUP BY " + PRODUCTS_PROJECT_ID + ") " + "ON " + PROJECTS_KEY_ID + "=" + PRODUCTS_PROJECT_ID + " " + "WHERE " + PROJECTS_KEY_ID+ "="+id+";";

	Cursor cursor = db.rawQuery(queryString, null);

	// At most one row can match because the id is the projects table's primary key.
	if (cursor.moveToFirst()) {
	    PersistentProject project = null;
	    // getColumnIndexOrThrow throws IllegalArgumentException when a named column is absent from
	    // the result; that case closes the cursor and returns null.
	    try {
		project = new PersistentProject(cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTS_KEY_ID)),
		        cursor.getString(cursor.getColumnIndexOrThrow(PROJECTS_KEY_NAME)),
		        cursor.getString(cursor.getColumnIndexOrThrow(PROJECTS_KEY_DESCRIPTION)),
		        new Date(cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTS_KEY_DATE_CREATED))),
		        new Date(cursor.getLong(cursor.getColumnIndexOrThrow(PROJECTS_KEY_DATE_MODIFIED))),
		        cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTS_PRODUCT_COUNT)));
	    } catch (IllegalArgumentException ex) {
		Log.d(TAG, "Error parsing date " + ex.getMessage());
		cursor.close();
		return null;
	    }
	    cursor.close();
	    return project;
	} else {
	    cursor.close();
	    return null;
	}

    }

    public List<PersistentProject> getProjectList() {
	// Defaults to ascending name order.
	return getOrderedProjectList(SortOptions.ALPHABETICALLY);
    }

    /**
     * The fragment from option is appended straight after the join condition, e.g. NEWEST_FIRST
     * gives ON projectId=productProjectID ORDER BY projectDateCreated DESC ; and favorite and
     * compare rows, under negative ids, match no project so they are never counted.
     */
    public List<PersistentProject> getOrderedProjectList(SortOptions option) {
	if (db == null) {
	    Log.w(TAG, "Database instance is null, cannot get data");
	    return new ArrayList<PersistentProject>(0); // empty
	}
	// join products and projects in order to obtain the product count of
	// each project
	String queryString = "SELECT " + PROJECTS_KEY_ID + ", " + PROJECTS_KEY_NAME + ", " + PROJECTS_KEY_DESCRIPTION + ", "
	        + PROJECTS_KEY_DATE_CREATED + ", " + PROJECTS_KEY_DATE_MODIFIED + ", " + PROJECTS_PRODUCT_COUNT + " "
	        + "FROM " + PROJECTS_TABLE_NAME + " " + "LEFT JOIN "
	        + "(SELECT " + PRODUCTS_PROJECT_ID + ", COUNT("
	        + PRODUCTS_KEY_NUMBER + ") AS " + PROJECTS_PRODUCT_COUNT + " " + "FROM " + PRODUCTS_TABLE_NAME + " GROUP BY "
	        + PRODUCTS_PROJECT_ID + ") " + "ON " + PROJECTS_KEY_ID + "=" + PRODUCTS_PROJECT_ID+option.getSortQuery()+";";

	List<PersistentProject> list = new ArrayList<PersistentProject>();
	Cursor cursor = db.rawQuery(queryString, null);
	if (cursor.moveToFirst()) {
	    do {
		// A row whose columns can't be found is logged and skipped, so the list can hold fewer
		// projects than the table.
		try {
		    list.add(new PersistentProject(cursor.getInt(cursor.getColumnIndexOrThrow(PROJECTS_KEY_ID)), cursor
			    .getString(cursor.getColumnIndexOrThrow(PROJECTS_KEY_NAME)), cursor
			    .getString(cursor.getColumnIndexOrThrow(PROJECTS_KEY_DESCRIPTION)), new Date(cursor.getLong(cursor
			    .getColumnIndexOrThrow(PROJECTS_KEY_DATE_CREATED))), new Date(cursor.getLong(cursor
			    .getColumnIndexOrThrow(PROJECTS_KEY_DATE_MODIFIED))), cursor.getInt(cursor
			    .getColumnIndexOrThrow(PROJECTS_PRODUCT_COUNT))));
		} catch (IllegalArgumentException ex) {
		    Log.d(TAG, "not accepter string");
		    android.util.Log.e("Error", ex.getMessage());

		}
	    } while (cursor.moveToNext());
	}
	cursor.close();
	Log.w(TAG, "Retrived " + list.size() + " projects from the DB");
	return list;
    }

    public void saveProject(PersistentProject project) {
	if (db == null) {
	    Log.w(TAG, "Database instance is null, data not found");
	    return;
	}

	// The id is left out so AUTOINCREMENT assigns it, and the modified date is left out because
	// the update at the end sets it.
	ContentValues rowValues = new ContentValues();
	rowValues.put(PROJECTS_KEY_NAME, project.getName());
	rowValues.put(PROJECTS_KEY_DESCRIPTION, project.getDescription());
	rowValues.put(PROJECTS_KEY_DATE_CREATED, project.getDateCreated().getTime());
	db.insert(PROJECTS_TABLE_NAME, null, rowValues);

	// find last entered rowid
	String queryString = "SELECT last_insert_rowid();";
	// last_insert_rowid returns the rowid of the latest insert on this connection, so it has to
	// run right after the insert above, with no other insert in between.
	Cursor cursor = db.rawQuery(queryString, null);
	cursor.moveToFirst();
	int lastRowId = cursor.getInt(0);
	cursor.close();

	// set the generated id on the project
	project.setId(lastRowId);
	Log.w(TAG, "Saved project with id" + lastRowId + "to db and date: " + project.getDateCreated());
	// Sets the modified time to now in a second statement; the created time instead comes from the
	// project object.
	updateProjectModificationDateById(lastRowId);
    }

    public List<PersistentProduct> getAllProductsForProject(PersistentProject project) {
	return getAllProductsForProjectID(project.getId());
    }

    private List<PersistentProduct> getAllProductsForProjectID(int projectID) {
	if (db == null) {
	    android.util.Log.w(TAG, "Database instance is null, data not found");
	    // Returns a LinkedList here but an ArrayList below; both are empty when nothing is found.
	    return new LinkedList<PersistentProduct>();
	}

	// The id is an int concatenated into the SQL, so a reserved id gives productProjectID=-1 with
	// no quoting needed.
	String queryString = "SELECT * FROM " + PRODUCTS_TABLE_NAME + " WHERE " + PRODUCTS_PROJECT_ID + "=" + projectID;
	List<PersistentProduct> products = new ArrayList<PersistentProduct>();
	Cursor cursor = db.rawQuery(queryString, null);
	if (cursor.moveToFirst()) {
	    do {
		products.add(new PersistentProduct(cursor.getString(cursor.getColumnIndexOrThrow(PRODUCTS_KEY_NUMBER)), cursor
		        .getString(cursor.getColumnIndexOrThrow(PRODUCTS_KEY_PRODUCT_NUMBER)), cursor.getString(cursor
		        .getColumnIndexOrThrow(PRODUCTS_KEY_NAME)), cursor.getString(cursor
		        .getColumnIndexOrThrow(PRODUCTS_KEY_PHASE)), cursor.getString(cursor
		        .getColumnIndexOrThrow(PRODUCTS_KEY_VOLTAGE)), cursor.getString(cursor
		        .getColumnIndexOrThrow(PRODUCTS_KEY_FREQUENCY))));
	    } while (cursor.moveToNext());
	}
	cursor.close();
	return products;
    }

    public void savePersistentProductToProject(PersistentProduct product, PersistentProject project) {
	savePersistentProductToProjectID(product, project.getId());
    }

    private void savePersistentProductToProjectID(PersistentProduct product, int id) {
	if (db == null) {
	    Log.w(TAG, "Database instance is null, data not found");
	    return;
	}

	// Project id and pump system id together form the primary key, so adding a product already in
	// the list fails the insert, yet the modified-time update below still runs.
	ContentValues rowValues = new ContentValues();
	rowValues.put(PRODUCTS_PROJECT_ID, id);
	rowValues.put(PRODUCTS_KEY_NAME, product.getProductName());
	rowValues.put(PRODUCTS_KEY_NUMBER, product.getPumpSystemId());
	rowValues.put(PRODUCTS_KEY_PRODUCT_NUMBER, product.getProductNumber());
	rowValues.put(PRODUCTS_KEY_PHASE, product.getPhase());
	rowValues.put(PRODUCTS_KEY_VOLTAGE, product.getVoltage());
	rowValues.put(PRODUCTS_KEY_FREQUENCY, product.getFrequency());
	db.insert(PRODUCTS_TABLE_NAME, null, rowValues);

	updateProjectModificationDateById(id);
    }

    public void removeProject(PersistentProject project) {
	if (db == null) {
	    Log.w(TAG, "Database instance is null, data not removed");
	    return;
	}
	// Only the project row is deleted here; the count logged below shows how many product rows
	// still carry this project's id afterwards.
	db.delete(PROJECTS_TABLE_NAME, PROJECTS_KEY_ID + " = ?", new String[] { Integer.toString(project.getId()) });
	Log.v(TAG, "removed project with id: " + project.getId() + " and there is " + getProductCountInProject(project)
	        + " products left for the project");

    }

    public void removeProductsFromProject(List<PersistentProduct> products, PersistentProject project) {
	// Each product is removed by its own delete, and each one also refreshes the project's
	// modified time.
	for (PersistentProduct persistentProduct : products) {
	    removeProductFromProject(persistentProduct, project);
	}
    }

    public void removeProductFromProject(PersistentProduct product, PersistentProject project) {

	removeProductFromProjectById(product, project.getId());
    }

    private void removeProductFromProjectById(PersistentProduct product, int id) {
	if (db == null) {
	    Log.w(TAG, "Database instance is null, data not removed");
	    return;
	}
	// Matches on the same pair that forms the primary key, so at most one row is deleted.
	db.delete(PRODUCTS_TABLE_NAME, PRODUCTS_KEY_NUMBER + " = ? AND " + PRODUCTS_PROJECT_ID + " = ?", new String[] {
	        product.getPumpSystemId(), Integer.toString(id) });
	updateProjectModificationDateById(id);
    }

    private int getProductCountInProject(PersistentProject project) {
	if (db == null) {
	    Log.w(TAG, "database instance is null, no data found");
	    // -1 marks an unavailable database, which keeps it apart from a real count of 0.
	    return -1;
	}

	String queryString = "SELECT COUNT(*) FROM " + PRODUCTS_TABLE_NAME + " WHERE " + PRODUCTS_PROJECT_ID + " = "
	        + Integer.toString(project.getId());
	Cursor cursor = db.rawQuery(queryString, null);
	// COUNT(*) always yields exactly one row, so the else branch is a fallback for an empty
	// cursor.
	if (cursor.moveToFirst()) {
	    int count = cursor.getInt(0);
	    cursor.close();
	    return count;
	} else {
	    cursor.close();
	    return 0;
	}
    }

    /**
     * Compare products sit in the products table under project id -2, so saving one already in the
     * list fails the primary key and insert returns -1.
     */
    public void saveCompareProduct(PersistentProduct compare) {
	savePersistentProductToProjectID(compare, COMPARE_ID);
    }

    public void saveCompareProducts(List<PersistentProduct> products) {
	for (PersistentProduct persistentProduct : products) {
	    saveCompareProduct(persistentProduct);
	}
    }

    public List<PersistentProduct> getAllCompareProducts() {
	return getAllProductsForProjectID(COMPARE_ID);
    }

    public void removeCompareProduct(PersistentProduct compare) {
	removeProductFromProjectById(compare, COMPARE_ID);
    }

    public void removeCompareProducts(List<PersistentProduct> products) {
	for (PersistentProduct persistentProduct : products) {
	    removeCompareProduct(persistentProduct);
	}
    }

    /**
     * Favorites sit in the products table under project id -1, sharing the same rules as any
     * project's products.
     */
    public void saveFavoriteProduct(PersistentProduct favorite) {
	savePersistentProductToProjectID(favorite, FAVORITES_ID);
    }

    public void saveFavoriteProducts(List<PersistentProduct> products) {
	for (PersistentProduct persistentProduct : products) {
	    saveFavoriteProduct(persistentProduct);
	}
    }

    public List<PersistentProduct> getAllFavoriteProducts() {
	return getAllProductsForProjectID(FAVORITES_ID);
    }

    public void removeFavoriteProduct(PersistentProduct favorite) {
	removeProductFromProjectById(favorite, FAVORITES_ID);
    }

    public boolean isProductInFavoriteList(PersistentProduct product) {
	if (db == null) {
	    Log.w(TAG, "database instance is null, cannot answer query");
	    return false;
	}
	// The favorites id is inlined as -1, while the pump system id is bound as an argument.
	String queryString = "SELECT * FROM " + PRODUCTS_TABLE_NAME + " WHERE " + PRODUCTS_PROJECT_ID + "="
	        + FAVORITES_ID + " AND " + PRODUCTS_KEY_NUMBER + "=?";
	Cursor cur = db.rawQuery(queryString, new String[] { String.valueOf(product.getPumpSystemId()) });

	// moveToFirst is called here for the log and again below; the second call just repositions on
	// the first row, so found gets the same answer.
	Log.d(TAG, "IS product in favorites check for " + product + " with result: " + cur.moveToFirst());

	boolean found = cur.moveToFirst();
	cur.close();
	return found;
    }

    /**
     * Close database. Close has to be called when application closes.
     */
    public void close() {
	Log.d(TAG, "Closing DB");
	// db is null when opening failed, so it is closed only when present; the helper is closed
	// either way, and nulling both fields sends later data calls into their db == null branch.
	if (db != null) {
	    db.close();
	}
	openHelper.close();
	db = null;
	openHelper = null;
    }

    /**
     * Each constant pairs an ORDER BY fragment for getOrderedProjectList with a string resource id
     * for its label; the leading space in each fragment separates it from the join condition it
     * follows.
     */
    public enum SortOptions {
	ALPHABETICALLY(" ORDER BY "+PROJECTS_KEY_NAME+" ASC ", R.string.caps_projects_order_alphabetically), NEWEST_FIRST(" ORDER BY "+PROJECTS_KEY_DATE_CREATED+" DESC ", R.string.caps_projects_order_newestFirst), OLDEST_FIRST(" ORDER BY "+PROJECTS_KEY_DATE_CREATED+" ASC ", R.string.caps_projects_order_oldestFirst);
	private final String sortQuery;
	private final int displayStringID;
	private SortOptions(String query, int displayString){
	    sortQuery=query;
	    displayStringID= displayString;
	}
	public String getSortQuery() {
	    return sortQuery;
        }
	 public int getdisplayStringID() {
	    return displayStringID;
        }
    }
}

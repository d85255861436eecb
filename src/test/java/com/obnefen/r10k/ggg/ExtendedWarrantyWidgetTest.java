/*
 * Exercises the extended warranty on the MP204 of the cloud demo. The servers start once for the
 * class. Two tests connect, fill in the email form and then ask the warranty server directly, by
 * country, product number and serial, whether the address arrived. One test registers with the
 * location set before connecting. The other connects with no location, sets it afterwards and
 * registers from the menu. The third test writes a version 1 GoGuarantee database by hand and
 * clears the app's database singleton so the app reopens and upgrades it. It then inserts a row
 * with the new columns and reads it back.
 */
package com.obnefen.r10k.ggg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Extended warranty registration on the cloud stand-in (job 52), for the MP204 run on the cloud GENI simulator (the
 * developer's cloud demo: the tests start behind the user level's password).
 */
@RunWith(RobolectricTestRunner.class)
public class ExtendedWarrantyWidgetTest {

    /**
     * Runs once before all the tests in the class, so every test shares the same servers.
     */
    @BeforeClass
    public static void servers() throws Exception {
        StandInServers.start();
    }

    @Test
    public void registeredOnline() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        // The location is set before connecting, so the registration is filed under DE, the
        // country registration looks up below.
        app.location(52.52, 13.405, "Unter den Linden", "Berlin", "10117", "DE");
        connect(app);
        app.tap("Goguarantee accept button title");
        register(app, "owner@example.com");
        assertEquals("owner@example.com", registration("DE").getString("email"));
        // The view is kept before the tap, because afterwards it can no longer be found, only
        // checked.
        android.view.View finish = app.find(app.activity.getString(R.string.finish));
        app.tap(app.activity.getString(R.string.finish));
        assertFalse(finish.isAttachedToWindow()); // the closed screen is gone from the window, not drawn over the dashboard
    }

    @Test
    public void queuedOfflineThenSent() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        connect(app);
        // With no location known yet, the dashboard must not offer the warranty.
        assertFalse(app.shows("Goguarantee accept button title"));
        app.location(59.3293, 18.0686, "Drottninggatan", "Stockholm", "11151", "SE");
        app.wait(1000);
        app.tap("Status");
        app.menu();
        app.tap("Goguarantee title");
        // The list entry reads as product name, the localized number label, an index, and then
        // product number, serial and production code joined by underscores.
        app.tap("MP204 " + app.activity.getString(R.string.wn_Number) + " 1, 99000001_0001_2021-14");
        register(app, "later@example.com");
        // The address reaching the server under SE shows that the request was sent once the
        // location was known.
        assertEquals("later@example.com", registration("SE").getString("email"));
    }

    @Test
    public void versionOneDatabaseMigrated() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The databases directory is created first, because openOrCreateDatabase does not create
        // missing parent directories.
        context.getDatabasePath("GoGuarantee").getParentFile().mkdirs();
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                context.getDatabasePath("GoGuarantee"), null);
        old.execSQL("CREATE TABLE ProductInfo (productId TEXT NOT NULL, productName TEXT NOT NULL, infoJson TEXT NOT NULL,"
                + " status TEXT NOT NULL, productNumber TEXT NOT NULL, productionCode TEXT NOT NULL, serialNumber TEXT NOT NULL,"
                + " connectedDate TEXT NOT NULL, PRIMARY KEY(productId))");
        old.execSQL("INSERT INTO ProductInfo VALUES ('1', 'MP204', '{}', 'eligible', '99000001', '2021-14', '0001', '2021-04-01')");
        // Version 1 marks the file as older than the app's schema, so opening it must upgrade it.
        old.setVersion(1);
        old.close();
        java.lang.reflect.Field instance = com.obnefen.r10k.ggg.db.GoGuaranteeDB.class.getDeclaredField("DB");
        instance.setAccessible(true);
        instance.set(null, null); // the app opens its database again, as after the update

        com.obnefen.r10k.ggg.db.ProductInfoDao dao = com.obnefen.r10k.ggg.db.GoGuaranteeDB.Companion.getDB(context).productInfoDao();
        // The productId is the same as that of the version 1 row, so the single row asserted below
        // requires the insert to replace that row. The tenth value, Free, is what
        // getPricedescription must return.
        dao.insert(new com.obnefen.r10k.ggg.db.ProductInfo("1", "MP204", "{}", "{", "99000001", "2021-14", "0001",
                "2021-04-01", "1 year", "Free", "True", "Active"));
        java.util.List<com.obnefen.r10k.ggg.db.ProductInfo> rows = dao.getAllList();
        // The singleton is cleared again so that later tests in the process open their own
        // database.
        instance.set(null, null);
        assertEquals(1, rows.size());
        assertEquals("Free", rows.get(0).getPricedescription());
    }

    /** Connects to the MP204 on the cloud simulator and opens its dashboard, where the warranty is checked. */
    private static void connect(AppDriver app) throws Exception {
        // The developer level is needed to reach the cloud demo, per the class comment.
        app.level(2000);
        app.menu();
        app.tap("Cloud demo");
        app.pick("mp204");
        app.tap("General ok button");
        app.wait(8000);
        app.connected();
    }

    private static void register(AppDriver app, String email) throws Exception {
        app.type("#input_email", email);
        app.type("#confirm_email", email);
        app.tap("#send_request");
        // until polls the screen for the success text; the screen's texts become the failure
        // message.
        assertTrue(app.texts(), app.until(() -> app.shows("Goguarantee success description text")));
    }

    private static JSONObject registration(String country) throws Exception {
        // The product number and serial match those of the MP204 entry, and the token header
        // authorizes the read.
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("go.ggg.server") + country
                + "/products/99000001/0001").openConnection();
        http.setRequestProperty("Authorization", "Token token=test");
        assertEquals(200, http.getResponseCode());
        // A body that is not JSON makes the constructor throw, which fails the test.
        return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}

package com.obnefen.r10k.report;

import static org.junit.Assert.assertEquals;

import com.obnefen.r10k.FileManager;
import com.soldarel.go.AppDriver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServers;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Job 43: the pump's data, saved as the app saves it when it connects to a real pump (here over Bluetooth LE), is
 * uploaded to the cloud when the system runs the app's data-sync job, and the saved file is removed once the cloud took it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PumpDataUploadTest {

    @Test
    public void pumpDataSavedOnConnectIsUploadedByTheSyncJob() throws Exception {
        StandInServers.start();
        AppDriver.blePump("/snapshots/pump-2016-12-08-11-28-type-1-11-0.json");
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        app.menu();
        app.tap("Connect radio connect");
        app.tap("Dismiss");
        app.tap("#connectscreen_bt_button");
        app.tap("General ok");
        app.allow();
        app.tap("#connectscreen_bt_button");
        app.wait(8000);
        app.tap("General ok");
        app.allow();
        File saved = new FileManager(app.activity).getBigDataReportDir();
        app.until(() -> saved.list().length == 1);
        assertEquals(1, saved.list().length);

        app.runJobs();
        app.until(() -> saved.list().length == 0);
        assertEquals(0, saved.list().length);
        JSONArray received = new JSONArray(new String(new URL(System.getProperty("go.cloud.server") + "bigdata/data")
                .openStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals(1, received.length());
        assertEquals("99221216_0001", received.getJSONObject(0).getString("devicemodel")); // the pump's product and serial
        JSONObject data = new JSONObject(received.getJSONObject(0).getString("body"));
        assertEquals("OnConnect", data.getString("FileMode"));
        assertEquals("MAGNA1 25-60", data.getString("ProductType"));
    }
}

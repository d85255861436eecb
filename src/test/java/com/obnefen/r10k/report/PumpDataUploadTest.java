package com.obnefen.r10k.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import standin.server.StandInServers;

import java.io.File;

/**
 * Job 43: the pump's data, saved as the app saves it when a pump disconnects (a connection to a real pump does that; the
 * demo pump gives the data here), is uploaded to the cloud when the system runs the app's data-sync job, and the saved
 * file is removed once the cloud took it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PumpDataUploadTest {

    @Test
    public void savedPumpDataIsUploadedByTheSyncJob() throws Exception {
        StandInServers.start();
        AppDriver app = AppDriver.start(null);
        app.tap(app.activity.getString(R.string.general_ok));
        app.menu();
        app.tap(app.activity.getString(R.string.connect_demomode));
        app.pick("magna3");
        app.tap("#general_ok_button");
        app.wait(5000);

        R10kHomeScreen home = (R10kHomeScreen) app.activity;
        GeniDevice pump = ReflectionHelpers.getField(home, "currentDevice");
        home.getClassIdForBigData(pump.getDeviceState(), "OnDisconnect");
        File saved = new FileManager(home).getBigDataReportDir();
        assertEquals(1, saved.list().length);
        app.wait(1000);

        app.runJobs();
        app.wait(9000);
        assertEquals(0, saved.list().length);
    }
}

package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Job 12: the developer connects to a running instance of the cloud GENI simulator by its id; the dashboard shows the
 * simulated pump's values (the tests start behind the user level's password).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudGeniSimulatorTest {

    @Test
    public void instanceIdConnectsToTheSimulatedPumpAndItsDashboardShowsItsValues() throws Exception {
        AppDriver app = AppDriver.start(null);
        // An instance started on the simulator: the MAGNA3 demo snapshot with a product name of its own.
        String snapshot;
        try (InputStream in = getClass().getResourceAsStream("/snapshots/pump-2012-05-01-16-51-type-1-10-1-Magna3-demomode.json")) {
            snapshot = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("MAGNA3 25-80", "MAGNA3 SIMULATED");
        }
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("go.cloudgenisim.server") + "Initialise/4711").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.getOutputStream().write(snapshot.getBytes(StandardCharsets.UTF_8));
        assertEquals("true", new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));

        app.tap("#r10k_dialog_yes_button");
        app.level(2000);
        // The app looks for its dongle five seconds after it starts; the user connects after that.
        app.wait(6000);
        app.menu();
        app.tap("Cloud demo");
        app.type("#cloud_instance_id", "4711");
        app.tap("#connect_cloud");
        app.wait(4000);

        app.find("MAGNA3 SIMULATED");
        assertTrue(app.texts(), app.until(() -> app.shows(app.activity.getString(R.string.ov_AutoAdapt))));
    }

    @Test
    public void cloudBusLoopEndsWhenTheAppCloses() throws Exception {
        long before = cloudBusLoops(); // those of the apps that earlier tests started, which stay
        AppDriver app = AppDriver.start(null);
        assertTrue(app.until(() -> cloudBusLoops() > before));
        // with those of the device managers of the app's GENI service and of its worker, which the activity's close destroys
        long running = cloudBusLoops();
        ReflectionHelpers.<ActivityController<?>>getField(app, "home").pause().stop().destroy();
        assertTrue(app.until(() -> cloudBusLoops() < running));
    }

    /** The threads that run a cloud bus's send loop. */
    private static long cloudBusLoops() {
        return Thread.getAllStackTraces().values().stream()
                .filter(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getClassName().contains("CloudDemoBus"))).count();
    }
}

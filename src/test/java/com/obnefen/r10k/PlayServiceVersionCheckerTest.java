/*
 * Publishes a release to the cloud server that StandInServers starts, then drives the app through
 * its start to check that the new-version dialog, once confirmed, opens the store page for the
 * app's own package and finishes the activity. The release helper posts JSON to the
 * go.cloud.server property's app/release path. The finally block posts 2.14.0 with minimum 2.10.0
 * so that later tests in the same process do not meet this release.
 */
package com.obnefen.r10k;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.soldarel.go.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import standin.server.StandInServers;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The forced update check at the start against the cloud stand-in, and the store dialog (job 5). */
@RunWith(RobolectricTestRunner.class)
public class PlayServiceVersionCheckerTest {

    @Test
    public void mandatoryReleaseSendsTheUserToTheStore() throws Exception {
        StandInServers.start();
        // Latest and minimum are both 3.0.0, so the start's check should find the release
        // required.
        release("3.0.0", "3.0.0");
        try {
            AppDriver app = AppDriver.start(null);
            app.wait(500);
            // The first OK clears the dialog that comes before the version dialog.
            app.tap("General ok");
            assertTrue(app.texts(), app.until(() -> app.shows("Home new version desc")));
            app.tap("General ok");
            // The activity the second OK started; its data must be the market URI for this
            // package.
            Intent store = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("market://details?id=" + app.activity.getPackageName(), store.getDataString());
            assertTrue(app.activity.isFinishing());
        } finally {
            release("2.14.0", "2.10.0");
        }
    }

    /** The cloud operator publishes the app's release (data/cloud/app.json holds 2.14.0, minimum 2.10.0). */
    private static void release(String latest, String minimum) throws Exception {
        // The property's value must end with a slash, because the path is appended directly.
        HttpURLConnection http = (HttpURLConnection) new URL(System.getProperty("go.cloud.server") + "app/release").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.getOutputStream().write(("{\"appid\": \"YOUR_APP_ID\", \"latest\": \"" + latest + "\", \"minimum\": \"" + minimum + "\"}")
                .getBytes(StandardCharsets.UTF_8));
        // Asking for the response code sends the request; any status other than 200 fails the
        // test.
        assertEquals(200, http.getResponseCode());
    }
}

/*
 * Drives the app and checks what its tracking records: the MobileCore and ADMS_Measurement TRACKED
 * lists and the events a Sentry beforeSend hook receives. Each tracking test starts the app,
 * dismisses the opening dialog, notes how many hits already exist, navigates, and then checks only
 * the hits added after that mark.
 */
package com.obnefen.adobeanalytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.adobe.marketing.mobile.MobileCore;
import com.obnefen.appanalytics.Logger;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import io.sentry.Sentry;
import io.sentry.SentryEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Screens and actions go through the app's tracking into the analytics stand-ins (job 7). */
@RunWith(RobolectricTestRunner.class)
public class AdobeTrackerTest {

    @Test
    public void openingTheSettingsIsTracked() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        // Both sizes are taken before navigating, so the sublists below hold only the hits that
        // opening the settings added and none from start-up.
        int hits = MobileCore.TRACKED.size();
        int measured = ADMS_Measurement.TRACKED.size();
        app.menu();
        app.tap("Actionbar settings");
        // toString joins every new hit into one string, so each contains check passes whatever the
        // order of the hits.
        String tracked = MobileCore.TRACKED.subList(hits, MobileCore.TRACKED.size()).toString();
        assertTrue(tracked, tracked.contains("action actionbarSettingsClicked") && tracked.contains("state settingsShown"));
        String pages = ADMS_Measurement.TRACKED.subList(measured, ADMS_Measurement.TRACKED.size()).toString();
        // The page check uses the ADMS list, which is separate from MobileCore, and looks for the
        // settings page's full hierarchy path.
        assertTrue(pages, pages.contains("hier1=General/Main Screen/Settings"));
    }

    /** Opening the report starts its journey with the create flag, under the key the reports read. */
    @Test
    public void openingTheReportIsTrackedAsCreate() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        int hits = MobileCore.TRACKED.size();
        app.menu();
        app.tap(app.activity.getString(R.string.menu_subtitle_reporting));
        // A one-element array lets the lambda assign the result, because a lambda can only capture
        // effectively final locals.
        MobileCore.Hit[] start = {null};
        assertTrue(app.texts(), app.until(() -> {
            for (MobileCore.Hit hit : MobileCore.TRACKED.subList(hits, MobileCore.TRACKED.size())) {
                // The loop runs again on each poll by until and keeps the last new hit named
                // "reports>report".
                start[0] = "reports>report".equals(hit.name) ? hit : start[0];
            }
            return start[0] != null;
        }));
        // The create flag must be the string "1" under the key "gfapp.reports.create" of that
        // hit's data.
        assertEquals(String.valueOf(start[0]), "1", start[0].data.get("gfapp.reports.create"));
    }

    /** A failure message logged without a throwable is sent as an event of its own. */
    @Test
    public void failureMessageWithoutThrowableIsSent() {
        List<SentryEvent> sent = new ArrayList<>();
        // The beforeSend hook stores each event and returns null, which makes Sentry drop the
        // event instead of sending it to the configured address.
        Sentry.init(options -> {
            options.setDsn("https://key@127.0.0.1/1");
            options.setBeforeSend((event, hint) -> {
                sent.add(event);
                return null;
            });
        });
        try {
            Logger.INSTANCE.logFMUFailMessage("Report generation failed", null);
            // Exactly one event: a message logged with a null throwable must still produce an
            // event.
            assertEquals(1, sent.size());
            assertEquals("Report generation failed", sent.get(0).getMessage().getFormatted());
        } finally {
            // Closing in finally removes the hook, so it cannot catch events from later tests even
            // when an assertion fails.
            Sentry.close();
        }
    }
}

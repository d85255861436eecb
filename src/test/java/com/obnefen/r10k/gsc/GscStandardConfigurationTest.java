package com.obnefen.r10k.gsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import standin.server.StandInServers;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Standard configurations on the demo MAGNA3: the catalogue downloads from the cloud (stand-in), a configuration found by
 * application is written to the pump, one is found by its number, and the pump's own configuration is read, saved and
 * shared.
 */
@RunWith(RobolectricTestRunner.class)
public class GscStandardConfigurationTest {

    @Test
    public void catalogueDownloadsFromCloud() throws Exception {
        AppDriver app = downloadCatalogue();

        String downloaded = ((TextView) app.find("#lastdownloadlink1")).getText().toString();
        assertTrue(downloaded, downloaded.startsWith(app.activity.getString(R.string.gsc_download_library_last_downloaded_file) + " 20"));
        assertEquals(3, new GscDBAdapter(app.activity).getAllApplications("MAGNA3").getCount());
    }

    @Test
    public void configurationFoundByApplicationOrNumberIsWrittenToPump() throws Exception {
        AppDriver app = downloadCatalogue();
        app.back();
        app.tap("Search by configuration number");
        app.tap("#gsc_search_by_confignumber_textview");
        app.wait(6000);
        assertTrue(app.shows("Heating"));
        app.type("#gsc_search_by_confignumber_edittext", "99999999");
        assertTrue(app.texts(), app.shows("No config found"));
        app.back();
        app.tap("Search by application");
        app.tap("Heating");
        app.tap("#gsc_parameters_search_button");
        app.wait(1000);
        app.tap("98765002");
        app.tap("#send");
        app.wait(10000);

        // A written configuration leaves the pump, back on the connect screen (a rejected write shows an error instead).
        app.tap("Dismiss");
        assertTrue(app.texts(), app.shows("Connectscreen mobile interface disconnected"));
    }

    @Test
    public void pumpConfigurationIsReadSavedAndShared() throws Exception {
        AppDriver app = demoMagna3();
        app.tap("Myfiles");
        app.tap(app.activity.getString(R.string.gsc_my_files_main_save_file_messagecell));
        app.type("#gsc_save_myfile_name_edittext", "Office pump");
        app.tap("#gsc_save_myfile");
        app.wait(15000);
        app.tap("#list_item_checkbox");
        app.action(app.activity.getString(R.string.actionbar_share));

        Intent chooser = Shadows.shadowOf(app.activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        ArrayList<Uri> files = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        String saved;
        try (InputStream in = app.activity.getContentResolver().openInputStream(files.get(0))) {
            saved = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
        assertTrue(saved, saved.startsWith(";MAGNA3 25-80 heating AUTOADAPT, night reduction\n;255\n<1.10>\n"));
        assertTrue(saved, saved.contains("15: 98765003"));
    }

    private static AppDriver downloadCatalogue() throws Exception {
        AppDriver app = demoMagna3();
        app.action(app.activity.getString(R.string.download_gsc_latest));
        app.tap("#button1");
        app.wait(5000);
        return app;
    }

    /** The demo MAGNA3's standard configuration menu. */
    private static AppDriver demoMagna3() throws Exception {
        StandInServers.start();
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        // As a user reads the first screen: the start's own dongle request (5 s after start) is behind it.
        app.wait(6000);
        app.menu();
        app.tap("Connect demomode");
        app.pick("magna3");
        app.tap("General ok button");
        app.wait(5000);
        app.tap("Standard configuration");
        return app;
    }
}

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
 * Standard configurations on the demo MAGNA3: the catalogue downloads from the cloud (stand-in), and the pump's own
 * configuration is read, saved and shared. The write is GscConfigurationWriteTest's (a pump behind the dongle, a class of
 * its own: the app's serial link is shared by the process's apps).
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

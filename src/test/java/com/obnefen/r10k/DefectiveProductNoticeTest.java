/*
 * Makes a snapshot file from a bundled JSON resource with a few values changed, opens it in the
 * app through an ACTION_VIEW intent, and checks that after the dashboard's loaded-snapshot warning
 * is confirmed, the faulty-product popup appears.
 */
package com.obnefen.r10k;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A MAGNA3 model B (front-end FE_V01.08.03 on RW_HE_SMALL) built in 2015 week 30 gets the product notice on its dashboard. */
@RunWith(RobolectricTestRunner.class)
public class DefectiveProductNoticeTest {

    /**
     * The rule gives each test a fresh folder and deletes it afterwards, along with the file
     * written into it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void modelBFromTheAffectedWeeksShowsTheNotice() throws Exception {
        JSONObject snapshot;
        // The whole resource is read as UTF-8, and try-with-resources closes the stream.
        try (InputStream in = getClass().getResourceAsStream("/snapshots/pump-2018-10-24-magna3.gfpss")) {
            snapshot = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // JSONObject.put returns the same object, so the puts chain; keys that already exist are
        // replaced.
        snapshot.getJSONObject("databytes").put("2,160", 15).put("2,161", 30);
        snapshot.getJSONObject("strings").put("7,4", "FE_V01.08.03").put("7,6", "RW_HE_SMALL");
        File file = folder.newFile("magna3-2015.gfpss");
        Files.write(file.toPath(), snapshot.toString().getBytes(StandardCharsets.UTF_8));

        AppDriver.restoreConnectScreen();
        // The file's Uri is the intent's data, so the app receives it as a file to open.
        AppDriver app = AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        app.tap("#snapshot_load_button");
        // first the dashboard's note that the pump shown is a loaded snapshot
        assertTrue(app.texts(), app.until(() -> app.shows(app.activity.getString(R.string.dialog_gfpss_warning_message))));
        app.tap("#r10k_dialog_yes_button");

        // Polls, since the popup comes only after the warning is confirmed.
        assertTrue(app.texts(), app.until(() -> app.shows(app.activity.getString(R.string.popup_Magna_faulty_title))));
    }
}

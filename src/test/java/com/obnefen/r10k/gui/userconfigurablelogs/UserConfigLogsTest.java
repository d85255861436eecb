package com.obnefen.r10k.gui.userconfigurablelogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.obnefen.r10k.gui.assist.DemoPump;
import com.soldarel.go.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Job 27: on the LC 241 demo controller a log of pump 1's power (7 s) and then one of its current (1 s interval, 4000
 * samples) are set up in one visit; both stand in the log status, the controller samples the current's log from its own
 * source, and its status exports the samples as CSV, attached to an e-mail.
 */
@RunWith(RobolectricTestRunner.class)
public class UserConfigLogsTest {

    @Test
    public void logSetUpSampledAndMailedAsCsv() throws Exception {
        AppDriver app = DemoPump.connect("LC 241");
        app.tap("Advanced");
        app.tap("Wn user configurable logs");
        app.tap("Bt add Log");
        app.tap("power pump 1");
        app.tap("#initial_setup_button_right");
        app.tap("#initial_setup_button_right");
        app.type("#numbers_value", "7");
        app.tap("#keyboard_number_ok");
        app.tap("#initial_setup_button_right");
        app.idle();
        app.tap("#initial_setup_button_right");
        app.tap("General done");
        app.idle();
        assertTrue(app.texts(), app.until(() -> app.shows("User configurable log 1")));
        app.tap("Bt add Log");
        app.tap("current pump 1");
        app.tap("#initial_setup_button_right");
        app.tap("#initial_setup_button_right");
        app.type("#numbers_value", "1");
        app.tap("#keyboard_number_ok");
        app.tap("#initial_setup_button_right");
        app.idle();
        app.tap("#initial_setup_button_right");
        app.tap("General done");
        app.idle();
        app.back();
        app.tap("Log status");
        app.wait(3000); // the logs sample by the clock (each second): some samples to export
        assertTrue(app.until(() -> app.shows("power pump 1")));
        app.tap("current pump 1");
        app.tap("Bt export CSV");
        app.tap("General continue");

        Intent chooser = app.started(Intent.ACTION_CHOOSER);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertTrue(files.toString(), files.get(0).getLastPathSegment().startsWith("User configurable log 2_"));
        String csv;
        try (InputStream in = app.activity.getContentResolver().openInputStream(files.get(0))) {
            csv = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String[] lines = csv.split("\n");
        assertTrue(csv, lines[1].startsWith("User configurable log 2") && lines[1].contains(";current pump 1;"));
        assertTrue(csv, lines[1].endsWith(";4000;0;0"));
        assertTrue(csv, lines.length > 4);
        assertTrue(csv, lines[3].startsWith("5.2000;"));
    }
}

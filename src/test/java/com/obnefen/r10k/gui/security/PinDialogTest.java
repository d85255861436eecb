package com.obnefen.r10k.gui.security;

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
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A level controller with its GO security on asks for the PIN before pump control, and refuses a wrong one. */
@RunWith(RobolectricTestRunner.class)
public class PinDialogTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void lockedPumpRefusesAWrongPin() throws Exception {
        JSONObject snapshot;
        try (InputStream in = getClass().getResourceAsStream("/snapshots/pump-2020-11-27-09-15-type-48-2-0-LCLCD.gfpss")) {
            snapshot = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // GO security on (byte 2 of the security object), with the pump's own PIN 1357 set (a digit a byte from byte 3)
        snapshot.getJSONArray("class10").getJSONObject(0).put("rawbytes", "00000101030507");
        File file = folder.newFile("lc231-locked.gfpss");
        Files.write(file.toPath(), snapshot.toString().getBytes(StandardCharsets.UTF_8));
        AppDriver.restoreConnectScreen();
        AppDriver app = AppDriver.start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        app.tap("#snapshot_load_button");
        app.wait(4000);
        app.tap("#r10k_dialog_yes_button");

        app.tap("#dashboard_pumpcontrol");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PinDialog && ShadowDialog.getLatestDialog().isShowing());
        for (int i = 0; i < 4; i++) {
            app.tap("#keyboard_number_0");
        }

        assertTrue(app.texts(), app.until(() -> app.shows(app.activity.getString(R.string.login_incorrect_pin))));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

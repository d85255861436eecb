package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Job 35: the dongle with Bluetooth LE, both of its firmwares out of date, asks for its mandatory update; the radio's
 * firmware goes first over OAD, then the GENI processor's over the Renesas self-programmer, each with its progress and its
 * success, and the dongle ends up holding the app's images.
 */
@RunWith(RobolectricTestRunner.class)
public class DongleFirmwareUpdateTest {

    @Test
    public void bothDongleFirmwaresAreUpdatedOneAfterTheOther() throws Exception {
        standin.server.BleDongle dongle = AppDriver.bleDongle("/snapshots/pump-2012-05-01-16-51-type-1-10-1-Magna3-demomode.json");
        AppDriver app = AppDriver.start(null);
        for (String permission : new String[]{"BLUETOOTH_SCAN", "BLUETOOTH_CONNECT", "BLUETOOTH_ADVERTISE", "ACCESS_FINE_LOCATION"}) {
            app.grant("android.permission." + permission);
        }
        app.tap("#r10k_dialog_yes_button");
        app.wait(8000);

        // The radio's firmware (5.0.0) first: the OAD image goes over block by block and the dongle runs it.
        app.tap(app.activity.getString(R.string.mi301v2_mandatory_update));
        app.tap("#firmware_update_one_button");
        app.wait(6000);
        app.find(app.activity.getString(R.string.MI02_self_programming_success));
        app.tap(app.activity.getString(R.string.ok));
        app.wait(3000);

        // Reconnected, the dongle tells its new radio firmware; its GENI processor's goes next, through its boot loader.
        app.tap("#dongle_info_new");
        app.find("6.0.0");
        app.tap(app.activity.getString(R.string.mi301v2_mandatory_update));
        app.tap("#firmware_update_one_button");
        app.wait(15000);
        app.find(app.activity.getString(R.string.MI02_self_programming_success));
        byte[] image = new byte[1024];
        try (java.io.InputStream in = app.activity.getAssets().open("T_RELEASE_20210928_MI301mk2_Renesas_v6.0.0.bin")) {
            assertEquals(1024, in.read(image));
        }
        assertTrue(Arrays.equals(image, Arrays.copyOf(dongle.flash(), 1024)));
    }
}

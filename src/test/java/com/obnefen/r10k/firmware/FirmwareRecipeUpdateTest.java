package com.obnefen.r10k.firmware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obnefen.r10k.ldm.LdmUris;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServers;

import java.util.concurrent.TimeUnit;

/**
 * A demo pump's firmware update from the cloud's recipe: on connecting, the recipe (from the stand-in cloud's catalogue)
 * offers the pump's RX board a newer version; the update runs to its end. On a SCALA1 connected over Bluetooth LE the
 * recipe's file is fetched from the cloud and sent to the pump's boards, and the pump then tells the recipe's version.
 */
@RunWith(RobolectricTestRunner.class)
// The demo pump first: a pump connected over Bluetooth leaves the app's buses (the process's) as a later demo can't use.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FirmwareRecipeUpdateTest {

    @Test
    public void demoPumpUpdatesFromCloudRecipe() throws Exception {
        StandInServers.start();
        AppDriver app = AppDriver.start(null);
        Context text = app.activity;
        app.tap("General ok");
        app.menu();
        app.tap("Connect demomode");
        app.pick("SCALA1");
        app.tap("General ok button");
        app.wait(6000);
        // The initial setup's question comes first; the recipe's dialog waits behind it.
        app.tap(text.getString(R.string.caps_login_skip));

        assertTrue(app.until(() -> app.shows(text.getString(R.string.firmware_new_update_dialog_title))));
        app.tap(text.getString(R.string.general_proceed));
        assertTrue(app.until(() -> app.shows(text.getString(R.string.current_version) + " V01.00.00->" + text.getString(R.string.new_version) + " V02.01.00")));
        app.tap(text.getString(R.string.firmware_uptodate_now));
        app.tap(text.getString(R.string.general_proceed));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        app.settle();

        // the success text comes with the last step, the button once the update has completed
        assertTrue(app.texts(), app.until(() -> app.shows(text.getString(R.string.firmware_update_success)) && app.shows("#firmware_update_button")));
    }

    @Test
    public void pumpOverBluetoothTakesTheRecipesFirmware() throws Exception {
        AppDriver.blePump("/snapshots/pump-2021-05-20-15-30-type-57-1-0-scala1.gfpss");
        AppDriver app = AppDriver.start(null);
        Context text = app.activity;
        app.tap("General ok");
        app.menu();
        app.tap(text.getString(R.string.connect_radio_connect));
        app.tap("Dismiss");
        app.tap("#connectscreen_bt_button");
        app.tap("General ok");
        app.allow();
        app.tap("#connectscreen_bt_button");
        app.wait(8000);
        app.tap("General ok");
        app.allow();
        app.wait(3000);
        app.tap(text.getString(R.string.caps_login_skip));
        app.tap(text.getString(R.string.general_proceed));
        app.tap(text.getString(R.string.firmware_uptodate_now));
        app.tap(text.getString(R.string.general_proceed));

        assertTrue(app.texts(), app.until(() -> app.shows(text.getString(R.string.firmware_update_success))));
        assertEquals("V02.01.00", app.readFromPump(LdmUris.REDWOLF_FE_SOFTVER).getMeasure(LdmUris.REDWOLF_FE_SOFTVER).getStringValue());
    }
}

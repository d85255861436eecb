package com.obnefen.r10k.firmware;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import standin.server.StandInServers;

import java.util.concurrent.TimeUnit;

/**
 * A demo pump's firmware update from the cloud's recipe: on connecting, the recipe (from the stand-in cloud's catalogue)
 * offers the pump's RX board a newer version; the update runs to its end.
 */
@RunWith(RobolectricTestRunner.class)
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

        assertTrue(app.shows(text.getString(R.string.firmware_new_update_dialog_title)));
        app.tap(text.getString(R.string.general_proceed));
        assertTrue(app.shows(text.getString(R.string.current_version) + " V01.00.00->" + text.getString(R.string.new_version) + " V02.01.00"));
        app.tap(text.getString(R.string.firmware_uptodate_now));
        app.tap(text.getString(R.string.general_proceed));
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        app.settle();

        assertTrue(app.shows(text.getString(R.string.firmware_update_success)));
        assertTrue(app.shows("#firmware_update_button"));
    }
}

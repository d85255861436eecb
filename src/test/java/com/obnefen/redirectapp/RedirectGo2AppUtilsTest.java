package com.obnefen.redirectapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obnefen.r10k.R10KActivityBase;
import com.obnefen.r10k.ldm.geni.GeniDeviceManager;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * A product the companion app serves (the device manager reports it not supported, as the BLE connection does for the
 * products of go2_device_list.json): the app offers the companion app and OK opens its store page, as it is not installed.
 */
@RunWith(RobolectricTestRunner.class)
public class RedirectGo2AppUtilsTest {

    @Test
    public void unsupportedProductIsRedirectedToTheCompanionApp() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.tap("#r10k_dialog_yes_button");
        Field manager = R10KActivityBase.class.getDeclaredField("ldmDeviceManager");
        manager.setAccessible(true);
        ((GeniDeviceManager<?, ?>) manager.get(app.activity)).setDeviceNotSupported();
        app.settle();
        assertTrue(app.texts(), app.shows(app.activity.getString(R.string.redirect_to_go2)));

        app.tap("#r10k_dialog_yes_button");

        Intent store = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString(), store.getDataString().endsWith("id=" + RedirectGo2App.packageName));
    }
}

package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.R10KApplication;
import com.soldarel.go.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 10: with no dongle set up, the user opens the dongle list from the connect screen, picks the Bluetooth dongle that
 * the phone's discovery found (not paired yet: the pairing ends bonded), and connects to the pump by radio: the dashboard
 * shows the pump the dongle reached.
 */
@RunWith(RobolectricTestRunner.class)
public class ListBluetoothDongleWidgetTest {

    @Test
    public void userPicksTheDongleFromTheListAndConnectsToThePumpByRadio() throws Exception {
        AppDriver.bluetoothDongle("/snapshots/pump-2012-05-01-16-51-type-1-10-1-Magna3-demomode.json");
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        app.menu();
        app.tap("Connect radio connect");
        app.tap("Dismiss");
        app.tap("Connectscreen radio connect button");
        app.tap("General ok");
        app.allow();
        app.tap("Connectscreen radio connect button");
        app.tap("General ok");
        app.bluetoothFound();
        app.tap("GO Dongle");
        assertTrue(app.texts(), app.shows("Connect pairing in progress title"));
        app.bluetoothBonded();
        assertFalse(app.texts(), app.shows("Connect pairing in progress title"));
        assertEquals(AppDriver.DONGLE_BT_ADDRESS, R10KApplication.getSharedPreferencesSingleton().getString("dongle.bt.address", ""));
        assertTrue(app.texts(), app.until(() -> app.shows("Connectscreen mobile interface connected")));
        app.tap("Connectscreen radio connect button");
        app.wait(8000);
        app.tap("General ok");
        assertTrue(app.texts(), app.until(() -> app.shows("MAGNA3 25-80") && app.shows("Auto Adapt")));
    }
}

package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.soldarel.go.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.DongleSim;

/**
 * Job 17: with the dongle paired earlier connected, the settings show the dongle's name as the dongle gives it; the name
 * the user sets there reaches the dongle, and the dongle's information (its icon on the top bar) shows the name the app
 * reads back and the dongle's battery level.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsWidgetTest {

    @Test
    public void userRenamesTheConnectedDongleAndSeesItsNameAndBattery() throws Exception {
        DongleSim dongle = AppDriver.pairedBluetoothDongle("/snapshots/pump-2012-05-01-16-51-type-1-10-1-Magna3-demomode.json");
        dongle.setBattery(64);
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        // the app connects its dongle (five seconds after it starts) and reads its name, then its battery, which the settings show
        app.until(() -> "GO Dongle".equals(app.context().readDongleName()) && app.context().getDongleBatteryLevel() > 0);
        app.menu();
        app.tap("Actionbar settings");
        app.tap("Go settings remote settings btn");
        assertEquals(app.texts(), "GO Dongle", ((EditText) app.find("#bluetooth_device_name")).getText().toString());
        app.type("#bluetooth_device_name", "Pump room");
        app.tap("#bluetooth_device_name_set");
        app.until(() -> "Pump room".equals(dongle.name()));
        assertEquals("Pump room", dongle.name());
        app.menu();
        app.tap("Connect radio connect");
        // the app reads its dongle's name again with its battery (every ten seconds): the new name
        app.until(() -> "Pump room".equals(app.context().readDongleName()));
        app.tap("#dongle_info_new");
        assertTrue(app.texts(), app.shows("Soldarel Pump room") && app.shows("64 %"));
    }
}

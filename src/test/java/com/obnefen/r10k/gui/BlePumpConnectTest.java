package com.obnefen.r10k.gui;

import static org.junit.Assert.assertTrue;

import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: a pump with Bluetooth LE in reach shows in the BLE list; picked, it connects over BLE and its dashboard shows what it sent. */
@RunWith(RobolectricTestRunner.class)
public class BlePumpConnectTest {

    @Test
    public void pumpPickedFromTheBleListConnectsAndItsDashboardShowsItsValues() throws Exception {
        AppDriver.blePump("/snapshots/pump-2012-05-01-16-51-type-1-10-1-Magna3-demomode.json");
        AppDriver app = AppDriver.start(null);
        for (String permission : new String[]{"BLUETOOTH_SCAN", "BLUETOOTH_CONNECT", "BLUETOOTH_ADVERTISE", "ACCESS_FINE_LOCATION"}) {
            app.grant("android.permission." + permission);
        }
        app.tap("#r10k_dialog_yes_button");
        app.menu();
        app.tap(app.activity.getString(R.string.connect_radio_connect));
        app.tap("Dismiss");
        app.tap("#connectscreen_ble_list_button");
        app.tap("GO Pump 1B2C");
        // The list's first connect finds the BLE bus not yet listening; it tries again after five seconds.
        app.wait(5000);

        // The pump's product name (7/1) and control mode (2/112 = 5) as its snapshot holds them, over the BLE link.
        app.find("MAGNA3 25-80");
        assertTrue(app.texts(), app.until(() -> app.shows(app.activity.getString(R.string.connectscreen_BLE_interface_connected))));
        assertTrue(app.texts(), app.until(() -> app.shows(app.activity.getString(R.string.ov_AutoAdapt))));
    }
}

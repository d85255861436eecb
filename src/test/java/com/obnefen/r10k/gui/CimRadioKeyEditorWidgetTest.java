package com.obnefen.r10k.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.obnefen.r10k.DongleRadioKeyStorage;
import com.obnefen.r10k.ldm.geni.GeniServiceWorker;
import com.soldarel.go.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.DongleSim;

/**
 * Job 17: the dongle's radio connect reaches a radio module (family 37) and, on the ART row with its MAC, the controller
 * behind it (family 28); the controller's settings offer the radio key, and the key the user sets is stored for that
 * MAC and written to the module (class 15, ids 23-26).
 */
@RunWith(RobolectricTestRunner.class)
public class CimRadioKeyEditorWidgetTest {

    @Test
    public void userSetsTheRadioKeyOfTheModuleBehindWhichThePumpSits() throws Exception {
        DongleSim dongle = AppDriver.pairedBluetoothDongle("/snapshots/pump-2012-03-28-11-54-type-28-1-0-safe-CIUxx2.json"
                + "+/snapshots/radio-module-type-37-1-0.json");
        AppDriver app = AppDriver.start(null);
        app.wait(6000);
        app.tap("General ok");
        app.wait(6000);
        app.menu();
        app.tap("Connect radio connect");
        app.tap("Dismiss");
        app.tap("Connectscreen radio connect button");
        app.wait(10000);
        app.tap("General ok");
        app.tap("Settings");
        app.tap("Radio key");
        app.type("#string_editor_widget_edit_text", "pump-room-7");
        app.tap("General ok button");
        byte[] key = DongleRadioKeyStorage.makeKeyFromPassword("pump-room-7");
        app.until(() -> Long.valueOf((key[3] & 0xffL) << 24 | (key[2] & 0xff) << 16 | (key[1] & 0xff) << 8 | (key[0] & 0xff)).equals(dongle.moduleValue("15,26")));
        assertArrayEquals(key, GeniServiceWorker.getDongleRadioKeyStorage().findKeyForMacAddr("0D:0C:0B:0A:00:4B:12:00"));
        assertEquals(Long.valueOf((key[3] & 0xffL) << 24 | (key[2] & 0xff) << 16 | (key[1] & 0xff) << 8 | (key[0] & 0xff)),
                dongle.moduleValue("15,26"));
    }
}

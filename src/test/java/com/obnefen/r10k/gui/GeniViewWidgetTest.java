package com.obnefen.r10k.gui;

import static org.junit.Assert.assertTrue;

import com.soldarel.go.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 13: in direct GENI mode (switched on in Remote settings at the developer level) the pump behind the dongle found
 * by IR opens the GENI view instead of its dashboard; a value set there is read back from the pump.
 */
@RunWith(RobolectricTestRunner.class)
public class GeniViewWidgetTest {

    @Test
    public void directGeniModeSetsAndGetsAValueOfThePump() throws Exception {
        AppDriver.dongle("/snapshots/pump-2012-05-01-16-51-type-1-10-1-Magna3-demomode.json");
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        app.level(2000);
        app.wait(6000);
        app.menu();
        app.tap("Actionbar settings");
        app.tap("Go settings remote settings btn");
        app.tap("#preferences_directgeni_mode_toggle");
        app.back();
        app.menu();
        app.tap("Connect radio connect");
        app.tap("Dismiss");
        app.tap("Connectscreen ir button");
        app.wait(3000);
        app.tap("#geniview_radio_set");
        app.type("#geniview_set_class", "5");
        app.type("#geniview_set_id", "2");
        app.type("#geniview_set_decimal", "80");
        app.tap("#geniview_send_button");
        app.idle();
        app.tap("#geniview_radio_get");
        app.type("#geniview_get_class", "5");
        app.type("#geniview_get_id", "2");
        app.tap("#geniview_send_button");
        assertTrue(app.texts(), app.until(() -> app.texts().contains(" dec: 80\n") && app.texts().contains("Mapping: /Operation/ref_ir")));
    }
}

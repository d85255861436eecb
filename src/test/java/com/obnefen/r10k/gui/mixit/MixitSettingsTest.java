package com.obnefen.r10k.gui.mixit;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 30: the MIXIT's settings keep what the user set: its name, the warm weather shutdown (summer mode) switched on and
 * manual valve control activated each read back from the demo pump on their screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MixitSettingsTest {

    @Test
    public void nameSummerModeAndManualValveReadBack() throws Exception {
        AppDriver app = MixitDemo.menu();
        Activity home = app.activity;
        app.tap(home.getString(R.string.wn_Settings));
        app.tap("MIXIT name");
        app.type("#name_system_edit_text", "Attic Loop 3");
        app.tap("#save");
        app.idle();
        app.tap("MIXIT name");
        assertTrue(app.texts(), app.until(() -> app.shows("Attic Loop 3")));
        app.back();

        app.tap("Wn Warm weather shutdown");
        app.tap("#toggle_switch");
        assertTrue(app.texts(), app.until(() -> app.shows(home.getString(R.string.wn_summerMode_on))));
        app.back();

        app.tap("Manual valve control");
        app.tap(home.getString(R.string.activate_manual_valve_control));
        app.tap(home.getString(R.string.general_active));
        assertTrue(app.texts(), app.until(() -> app.shows(home.getString(R.string.deactivate_manual_valve_control))));
    }
}

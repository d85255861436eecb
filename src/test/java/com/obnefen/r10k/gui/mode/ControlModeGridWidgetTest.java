package com.obnefen.r10k.gui.mode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Changing a pump setting: the disclaimer comes first; once it is accepted, the control mode picked in the pump's settings
 * is sent to the demo pump, whose dashboard then shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlModeGridWidgetTest {

    @Test
    public void controlModeChangeReachesThePump() throws Exception {
        AppDriver app = AppDriver.start(null);
        assertTrue(app.shows(app.activity.getString(R.string.disclaimer_title)));
        app.tap("#r10k_dialog_yes_button");
        app.menu();
        app.tap(app.activity.getString(R.string.connect_demomode));
        app.pick(app.activity.getString(R.string.demo_mode_snapshot_name_magna3));
        app.tap("#general_ok_button");
        app.wait(4000);
        String constantPressure = app.activity.getString(R.string.ov_ConstantPressure);
        assertFalse(app.shows(constantPressure));

        app.tap(app.activity.getString(R.string.wn_Settings));
        app.wait(500);
        assertTrue(app.texts(), app.shows(app.activity.getString(R.string.setpoint_set_value) + ": ")
                && app.shows(app.activity.getString(R.string.wn_Factoryreset)));
        app.tap(app.activity.getString(R.string.wn_Control_mode));
        app.wait(500);
        app.tap(constantPressure);
        app.tap("#set_button");
        app.wait(2000);
        app.back();
        app.wait(1500);

        assertTrue(app.texts(), app.shows(constantPressure));
    }
}

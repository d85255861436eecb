package com.obnefen.r10k.gui.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmUris;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Changing a pump setting: the disclaimer comes first; once it is accepted, the control mode picked in the pump's settings
 * is sent to the demo pump, whose dashboard then shows it; a setpoint set in that mode (2 m, plus 1 m in steps of 0.1 m) is
 * kept by the pump and read back in its settings; a reset to factory settings puts the pump back in AutoAdapt, which its
 * settings then show.
 */
@RunWith(RobolectricTestRunner.class)
public class ControlModeGridWidgetTest {

    @Test
    public void controlModeChangeReachesThePump() throws Exception {
        AppDriver app = AppDriver.start(null);
        assertTrue(app.shows(app.activity.getString(R.string.disclaimer_title)));
        app.wait(5000);
        app.tap("#r10k_dialog_yes_button");
        app.menu();
        app.tap(app.activity.getString(R.string.connect_demomode));
        app.pick(app.activity.getString(R.string.demo_mode_snapshot_name_magna3));
        app.tap("#general_ok_button");
        app.connected();
        String constantPressure = app.activity.getString(R.string.ov_ConstantPressure);
        assertFalse(app.shows(constantPressure));

        app.tap(app.activity.getString(R.string.wn_Settings));
        assertTrue(app.texts(), app.until(() -> app.shows(app.activity.getString(R.string.setpoint_set_value) + ": ")
                && app.shows(app.activity.getString(R.string.wn_Factoryreset))));
        app.tap(app.activity.getString(R.string.wn_Control_mode));
        app.wait(500);
        app.tap(constantPressure);
        app.tap("#set_button");
        app.idle();
        app.back();

        assertTrue(app.texts(), app.until(() -> app.shows(constantPressure)));

        app.tap(app.activity.getString(R.string.wn_Settings));
        app.tap(app.activity.getString(R.string.wn_Setpoint));
        app.idle();
        for (int i = 0; i < 10; i++) {
            app.tap("#setpoint_slider_plus");
        }
        app.tap("#general_ok_button");
        // the pump keeps the setpoint as a percentage of the range 1-12 m, in steps of 100/254 %
        double percent = app.readFromPump(LdmUris.REF_ACT).getMeasure(LdmUris.REF_ACT).getScaledValue();
        assertEquals(3, 1 + 11 * percent / 100, 0.1);
        app.back();
        assertTrue(app.texts(), app.until(() -> app.shows("3 m")));

        app.tap(GuiWidget.mapStringKeyToString(app.activity, "wn.Factoryreset"));
        app.tap("#factory_reset_button");
        app.tap("#usetemp_dialog_reset");
        app.idle();
        app.back();
        assertTrue(app.texts(), app.until(() -> app.shows(app.activity.getString(R.string.ov_AutoAdapt))));
        assertEquals("AutoAdapt", app.readFromPump(LdmUris.CONTROLMODE).getMeasure(LdmUris.CONTROLMODE).getLdmOptionValue().getName());
    }
}

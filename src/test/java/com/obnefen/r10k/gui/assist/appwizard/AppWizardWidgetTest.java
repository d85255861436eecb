package com.obnefen.r10k.gui.assist.appwizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.gui.assist.DemoPump;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 22: the cooling tower's application wizard on the TPE2 demo pump: constant temperature, the sensor on analog
 * input 1, a setpoint of 58 °C (range -10 to 130 °C), the controller's placement calculation (3.5 m: a negative gain,
 * t_i 18.5 s), a name and no further protection, to its summary; the dashboard and the pump then show constant temperature.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWizardWidgetTest {

    @Test
    public void coolingTowerSetsConstantTemperature() throws Exception {
        AppDriver app = DemoPump.connect("TPE2");
        String next = app.activity.getString(R.string.general_next);
        app.tap(app.activity.getString(R.string.wn_assist));
        app.tap(app.activity.getString(R.string.wn_coolingtower));
        app.tap(next);
        app.tap(app.activity.getString(R.string.ov_ConstantTemperature));
        for (int step = 0; step < 4; step++) {
            app.tap(next);
            app.idle();
        }
        app.find("130.0"); // the setpoint's range in °C, -10 to 130
        app.idle();
        app.tap("#setpoint_slider_minus");
        app.tap("#setpoint_slider_minus");
        app.find("58.0");
        app.tap(next);
        app.type("#string_editor_widget_edit_text", "3.5");
        app.tap(next);
        app.idle();
        app.tap(next);
        app.idle();
        app.type(app.activity.getString(R.string.general_number_undefined), "Tower 2");
        app.tap(next);
        app.tap(app.activity.getString(R.string.appwizard_protection_NoAdditionalSetup));
        app.tap(next);
        assertTrue(app.texts(), app.until(() -> app.shows(app.activity.getString(R.string.assist_pumpsetup_summary_title))));
        assertTrue(app.shows("-0.5"));
        app.find("18.50 s");
        app.find("57.8 °C"); // 58 °C as the pump's 8-bit reference holds it
        app.tap("#assist_button_goright");

        assertTrue(app.texts(), app.until(() -> app.shows(app.activity.getString(R.string.ov_ConstantTemperature))));
        app.find("57.8");
        LdmValues pump = app.readFromPump(LdmUris.CONTROLMODE, LdmUris.T_I);
        assertEquals("ConstantTemperature", pump.getMeasure(LdmUris.CONTROLMODE).getLdmOptionValue().getName());
        assertEquals(18.5, pump.getMeasure(LdmUris.T_I).getScaledValue(), 0.01);
    }
}

package com.obnefen.r10k.gui.initialsetup.mgemultistagecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import com.obnefen.r10k.gui.assist.DemoPump;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;


/**
 * Job 20: a CR multistage demo pump whose startup guide is pending offers the initial setup on connection; the setup
 * (constant temperature, sensor range, application, setpoint) ends on the dashboard in that control mode, with the guide
 * cleared on the pump; the setpoint raised to 6 °C on its range of -10 to 130 °C shows on the summary and the dashboard,
 * and cooling's controller (k_p -0.5, t_i 20 s) is read back on the summary; the setup opened again from there shows
 * Cooling checked, and its Next keeps k_p -0.5.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MgeMultistageCoreInitialSetupWidgetTest {

    @Test
    public void setupOnFirstConnectionClearsTheStartupGuide() throws Exception {
        AppDriver app = DemoPump.connect("CREC/CMEC");
        assertTrue(app.until(() -> app.shows(app.activity.getString(R.string.wn_Initial_setup))));
        app.tap(app.activity.getString(R.string.lclcd_initial_begin));
        app.tap(app.activity.getString(R.string.ov_ConstantTemperature));
        app.tap(app.activity.getString(R.string.general_next));
        app.tap(app.activity.getString(R.string.general_next));
        assertTrue(app.shows(app.activity.getString(R.string.signal_and_sensor_range_in_celcius)));
        app.idle();
        app.tap(app.activity.getString(R.string.general_next));
        app.tap("Cooling"); // the application: k_p -0.5 and t_i 20 s
        app.tap(app.activity.getString(R.string.general_next));
        app.find("130.0"); // the setpoint's range in °C, -10 to 130
        app.idle();
        for (int i = 0; i < 3; i++) {
            app.tap("#setpoint_slider_plus");
        }
        app.find("6.00");
        app.tap(app.activity.getString(R.string.general_next));
        assertTrue(app.until(() -> app.shows(app.activity.getString(R.string.assist_pumpsetup_summary_title))));
        assertTrue(app.shows(app.activity.getString(R.string.ov_ConstantTemperature)));
        app.find("5.98 °C"); // 6 °C as the pump's 8-bit reference holds it
        app.find("-0.5");
        app.find("20.0 s");
        app.tap("Btn reconfigure");
        app.tap(app.activity.getString(R.string.ov_ConstantTemperature));
        app.tap(app.activity.getString(R.string.general_next));
        app.tap(app.activity.getString(R.string.general_next));
        app.idle();
        app.tap(app.activity.getString(R.string.general_next));
        View cooling = (View) app.find("Cooling").getParent();
        assertTrue(app.texts(), ((RadioButton) cooling.findViewById(R.id.measure_radio)).isChecked());
        app.tap(app.activity.getString(R.string.general_next));
        app.find("130.0");
        app.idle();
        app.tap(app.activity.getString(R.string.general_next));
        assertTrue(app.until(() -> app.shows(app.activity.getString(R.string.assist_pumpsetup_summary_title))));
        app.find("-0.5");
        app.tap("#assist_button_goright");

        assertTrue(app.until(() -> app.shows(app.activity.getString(R.string.wn_assist))));
        assertTrue(app.shows(app.activity.getString(R.string.ov_ConstantTemperature)));
        app.find("5.98");
        LdmValues pump = app.readFromPump(LdmUris.MGE_MULTISTAGE_CORE_STARTUP_GUIDE, LdmUris.CONTROLMODE);
        assertEquals(0, (int) pump.getMeasure(LdmUris.MGE_MULTISTAGE_CORE_STARTUP_GUIDE).getScaledValue());
        assertEquals("ConstantTemperature", pump.getMeasure(LdmUris.CONTROLMODE).getLdmOptionValue().getName());
    }
}

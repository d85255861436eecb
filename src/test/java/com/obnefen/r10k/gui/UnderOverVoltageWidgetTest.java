package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;

import com.obnefen.r10k.gui.assist.DemoPump;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.soldarel.go.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * Job 25: on the LC 241 demo controller's motor current menu, a new over-voltage alarm limit typed on the keypad and
 * the dry-running threshold (90 % of the pump's latest power) are written to the controller.
 */
@RunWith(RobolectricTestRunner.class)
public class UnderOverVoltageWidgetTest {

    @Test
    public void voltageLimitAndDryRunThresholdWritten() throws Exception {
        AppDriver app = DemoPump.connect("LC 241");
        app.tap("Motor current");
        app.tap("Under and over voltage");
        app.tap("#alarm_level_max");
        for (int i = 0; i < 3; i++) {
            app.tap("#keyboard_number_backspace");
        }
        app.tap("#keyboard_number_2");
        app.tap("#keyboard_number_8");
        app.tap("#keyboard_number_0");
        app.tap("#keyboard_number_ok");
        app.idle();
        app.back();
        app.tap("Dry running");
        app.tap("#okBtn");
        app.idle();
        app.tap("#general_ok_button");

        LdmValues pump = app.readFromPump(new LdmUriImpl("/lclcd/over_voltage_configuration_obj"), new LdmUriImpl("/lclcd/dry_run_config_obj"));
        assertEquals(280, (int) pump.getMeasure(LdmUris.OVER_VOLTAGE_CONFIG_ALARM_LIMIT).getScaledValue());
        assertEquals(2250, (int) pump.getMeasure(LdmUris.PUMP_THRESHOLD).getScaledValue());
    }
}

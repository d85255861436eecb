package com.obnefen.r10k.gui.motor_current;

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
 * Job 25: on the LC 241 demo controller's motor current menu, pump 1's motor protection (IEC trip class 20, overheat
 * function) is sent, read back by the controller and committed; then pump 2's overheat protection (temperature and
 * moisture) is written. Each wizard ends back on the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MotorProtectionWidgetTest {

    @Test
    public void motorProtectionCommittedAndOverheatProtectionWritten() throws Exception {
        AppDriver app = DemoPump.connect("LC 241");
        app.tap("Motor current");
        app.tap("Motor protection pump 1");
        app.tap("#motor_protection_button_goright");
        app.tap("20");
        app.tap("#motor_protection_button_goright");
        app.tap("temperature");
        app.tap("#motor_protection_button_send");
        app.tap("#motor_protection_button_confirm");
        app.find("Under and over voltage");

        app.tap("overheat Protection p2");
        app.tap("temperature and moisture");
        app.tap("#motor_protection_button_goright");
        app.tap("#motor_protection_button_goright");
        app.tap("#motor_protection_button_send");
        app.find("Under and over voltage");

        LdmValues pump = app.readFromPump(new LdmUriImpl("/lclcd/protected_motor_configuration_motor1_obj"),
                new LdmUriImpl("/lclcd/protected_motor_configuration_motor2_obj"));
        assertEquals(20, (int) pump.getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION1_RECONFIG_TRIPCURVE).getScaledValue());
        assertEquals(12, (int) pump.getMeasure(LdmUris.LCLCD_MOTOR_PROTECTION1_READBACK_STATE).getScaledValue());
        assertEquals(1, (int) pump.getMeasure(LdmUris.LCLCD_OVERHEAT_PROTECTION_WRITE_MENU_PUMP2).getScaledValue());
    }
}

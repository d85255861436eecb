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
 * input 1, the controller's placement calculation (a negative gain), a name and no further protection, to its summary; the
 * dashboard and the pump then show constant temperature.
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
        for (int step = 0; step < 5; step++) {
            app.tap(next);
            app.idle();
        }
        app.type("#string_editor_widget_edit_text", "2");
        app.tap(next);
        app.idle();
        app.tap(next);
        app.idle();
        app.type(app.activity.getString(R.string.general_number_undefined), "Tower 2");
        app.tap(next);
        app.tap(app.activity.getString(R.string.appwizard_protection_NoAdditionalSetup));
        app.tap(next);
        assertTrue(app.texts(), app.until(() -> app.shows(app.activity.getString(R.string.assist_pumpsetup_summary_title))));
        assertTrue(app.shows("-0.50"));
        app.tap("#assist_button_goright");

        assertTrue(app.texts(), app.until(() -> app.shows(app.activity.getString(R.string.ov_ConstantTemperature))));
        LdmValues pump = app.readFromPump(LdmUris.CONTROLMODE);
        assertEquals("ConstantTemperature", pump.getMeasure(LdmUris.CONTROLMODE).getLdmOptionValue().getName());
    }
}

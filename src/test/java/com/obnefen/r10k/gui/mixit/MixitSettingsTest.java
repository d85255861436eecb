package com.obnefen.r10k.gui.mixit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obnefen.r10k.gui.mixit.services.MixitValveSizeWrapper;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.AbstractMixitWidget;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Job 30: the MIXIT's settings keep what the user set: its name, the warm weather shutdown (summer mode) switched on with
 * a threshold of 21 °C picked on its wheel, and manual valve control activated with the opening raised from 46 to 53 %,
 * each shown again when its screen is opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class MixitSettingsTest {

    /**
     * Assist: the local fixed setpoint raised from 4 to 10 °C and the injection circuit, each saved, are shown again; the
     * system setup saved after the setpoint's Save writes its name, valve and date.
     */
    @Test
    public void assistSetpointAndCircuitReadBack() throws Exception {
        AppDriver app = MixitDemo.menu();
        Activity home = app.activity;
        app.tap(home.getString(R.string.wn_Assist));
        app.tap(home.getString(R.string.wn_Setpoint_input_setup));
        app.tap(home.getString(R.string.ov_LocalFixed));
        app.tap(home.getString(R.string.general_next));
        for (int step = 0; step < 6; step++) {
            app.tap("#setpoint_slider_plus");
        }
        app.tap(home.getString(R.string.general_next));
        app.tap(home.getString(R.string.general_save));
        // the system setup after the assist's Save writes its own name, valve and date
        app.tap("Application");
        app.tap("Heating");
        app.tap("UnderfloorHeating");
        app.tap(home.getString(R.string.ov_3_way_mixing_valve));
        app.tap(home.getString(R.string.general_next));
        app.pick("25.");
        app.pick("2027");
        app.tap("#date_time_widget_ok_btn");
        app.type("#sys_name", "Pump Pit North");
        app.tap(home.getString(R.string.general_next));
        app.tap(home.getString(R.string.general_save));
        app.tap(home.getString(R.string.ov_Auto));
        app.tap(home.getString(R.string.wn_Setpoint_input_setup));
        LdmValues pump = app.readFromPump(LdmUris.PRODUCT_NAME, LdmUris.MIXIT_HYDRAULIC_CONFIG, LdmUris.UNIX_RTC);
        assertEquals("Pump Pit North", pump.getMeasure(LdmUris.PRODUCT_NAME).getDisplayMeasurement().displayValue());
        assertEquals("3_way_mixing_valve", pump.getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG).getLdmOptionValue().getName());
        Calendar picked = Calendar.getInstance();
        picked.set(2027, picked.get(Calendar.MONTH), 25);
        assertEquals(picked.getTimeInMillis() / 1000, pump.getMeasure(LdmUris.UNIX_RTC).getScaledValue(), 600);
        app.tap(home.getString(R.string.ov_LocalFixed));
        app.tap(home.getString(R.string.general_next));
        assertTrue(app.texts(), app.shows("10 °C"));
        app.back();
        app.back();

        app.tap(home.getString(R.string.wn_Application_and_hydraulics));
        for (int step = 0; step < 2; step++) {
            app.tap(home.getString(R.string.general_next));
        }
        app.idle(); // the steps' own reads of the object ended, as a user sees the step's choice before changing it
        app.tap(home.getString(R.string.ov_Injection_circuit));
        for (int step = 0; step < 3; step++) {
            app.tap(home.getString(R.string.general_next));
        }
        app.tap(home.getString(R.string.general_save));
        app.find(home.getString(R.string.wn_Setpoint_input_setup));
        app.tap(home.getString(R.string.wn_Application_and_hydraulics));
        for (int step = 0; step < 2; step++) {
            app.tap(home.getString(R.string.general_next));
        }
        View injection = (View) app.find(home.getString(R.string.ov_Injection_circuit)).getParent();
        assertTrue(app.texts(), AppDriver.first(injection, RadioButton.class).isChecked());
    }

    /** Service: the valve's serial number typed and written is shown when the step is opened again. */
    @Test
    public void serviceSerialNumberReadBack() throws Exception {
        AppDriver app = MixitDemo.menu();
        Activity home = app.activity;
        app.tap(home.getString(R.string.wn_Settings));
        app.tap(home.getString(R.string.wn_service_assisted_config_title));
        app.tap(home.getString(R.string.general_next));
        app.tap("#productNumber");
        app.type("#productNumber", "20261216");
        app.tap("#saveButton");
        app.tap(home.getString(R.string.general_next));
        String done = home.getString(R.string.assist_multipumpsetup_success_button);
        for (int waited = 0; !app.shows(done) && waited < 30000; waited += 500) {
            app.wait(500);
        }
        app.tap(done);
        app.tap(home.getString(R.string.wn_Settings));
        app.tap(home.getString(R.string.wn_service_assisted_config_title));
        app.tap(home.getString(R.string.general_next));
        assertEquals("20261216", ((TextView) app.find("#productNumber")).getText().toString());
    }

    /**
     * Manual valve service, valve size: Next stores the size picked on the wheel, not its row. The sizes (20, 25, 32) stand
     * in for the options a valve-size mapping gives (the demo's has none); the step is entered from the assist's first.
     */
    @Test
    public void serviceValveSizeStoresThePickedSize() throws Exception {
        AppDriver app = MixitDemo.menu();
        Activity home = app.activity;
        com.obnefen.r10k.gui.GuiContext gc = app.context();
        ReflectionHelpers.setField(ReflectionHelpers.getField(gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_MANUAL_VALVE_SIZE), "mapping"),
                "options", new ArrayList<>(Arrays.asList(new LdmOptionValue("20", 20), new LdmOptionValue("25", 25), new LdmOptionValue("32", 32))));
        com.obnefen.r10k.gui.MixItDashboardWidget.mixitManualValveService(gc);
        app.tap(home.getString(R.string.general_ok));
        app.find(home.getString(R.string.mixit_manual_valve_service_header_one));
        AbstractMixitWidget service = (AbstractMixitWidget) ((com.obnefen.r10k.R10kGuiWidgetStack) ReflectionHelpers.getField(home, "widgetStack")).currentWidget();
        MixitValveSizeWrapper size = new MixitValveSizeWrapper(gc, service.getName(), service.getId());
        service.startNext(size);
        app.find(home.getString(R.string.mixit_manual_valve_service_header_three));
        size.getWheelView$go_app().setSelectedItem(2); // the wheel turned to 32 (its rows read #ov.32#: no text for the size)
        app.settle();
        app.tap(home.getString(R.string.general_next));
        app.find(home.getString(R.string.mixit_manual_valve_service_header_four));
        MixitGuiContextDelegate assist = null;
        for (Object delegate : gc.getListDelegate()) {
            assist = delegate instanceof MixitGuiContextDelegate ? (MixitGuiContextDelegate) delegate : assist;
        }
        assertEquals(32f, assist.getUriKeyValue().get(LdmUris.MIXIT_MANUAL_VALVE_SIZE.getUri()), 0f);
    }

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
        app.tap("18°C");
        app.pick("21°C");
        app.tap("#general_ok_button");
        app.idle();
        app.back();
        app.tap("Wn Warm weather shutdown");
        app.find("21°C");
        app.back();

        app.tap("Manual valve control");
        app.tap(home.getString(R.string.activate_manual_valve_control));
        app.tap(home.getString(R.string.general_active));
        assertTrue(app.texts(), app.until(() -> app.shows(home.getString(R.string.deactivate_manual_valve_control))));
        for (int step = 0; step < 7; step++) {
            app.tap("#plusBtn");
        }
        app.tap("#save_value");
        app.idle();
        app.back();
        app.tap("Manual valve control");
        app.find("53%");
        assertEquals(53, app.readFromPump(LdmUris.MIXIT_MANUAL_REQUESTED_OPENING).getMeasure(LdmUris.MIXIT_MANUAL_REQUESTED_OPENING).getScaledValue(), 0.01);
    }
}

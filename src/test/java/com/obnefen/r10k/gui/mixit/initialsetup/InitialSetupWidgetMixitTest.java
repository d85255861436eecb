package com.obnefen.r10k.gui.mixit.initialsetup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.RadioButton;

import com.obnefen.r10k.gui.mixit.MixitDemo;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The MIXIT's initial setup, which the demo pump opens on connection: AB flow direction, pairing, valve, circuit,
 * application, setpoint (in °C) and pump setpoint, then the system's name, which is written to the pump, to the summary,
 * which names the valve and the pump's control mode as the steps did.
 */
@RunWith(RobolectricTestRunner.class)
public class InitialSetupWidgetMixitTest {

    @Test
    public void initialSetupNamesThePumpAndEndsOnItsSummary() throws Exception {
        AppDriver app = MixitDemo.connect();
        app.tap("#final_ok");
        // the AB flow's step, with an OK of its own, may come after the tap's frames
        app.find(app.activity.getString(R.string.mixit_intialsetup_abflow_header));
        app.tap("#final_ok");
        // the pairing's result shows once the AB flow is delivered (find waits for it)
        app.find(app.activity.getString(R.string.mixit_pairing_successful).replace("!", ""));
        app.tap(app.activity.getString(R.string.general_next));
        app.tap(app.activity.getString(R.string.general_next));
        app.tap("#security_button_goright");
        // the valve step names the 3-way valve as the summary does (hydraulic configuration 1)
        assertTrue(app.shows(app.activity.getString(R.string.ov_3_way_injection_valve)));
        for (int step = 0; step < 5; step++) {
            app.tap("#security_button_goright");
        }
        app.find("100 °C");
        app.tap("#security_button_goright");
        assertTrue(app.shows(app.activity.getString(R.string.ov_ConstantPressure)));
        app.tap("#security_button_goright");
        app.type("#name_system_edit_text", "Boiler room");
        app.tap("#security_button_goright");

        assertTrue(app.until(() -> app.shows("Boiler room")));
        assertTrue(app.shows(app.activity.getString(R.string.ov_Mixing_circuit)));
        assertTrue(app.shows(app.activity.getString(R.string.ov_o3_way_injection_valve)));
        assertTrue(app.shows(app.activity.getString(R.string.ov_ConstantPressure)));
        LdmValues pump = app.readFromPump(LdmUris.PRODUCT_NAME2);
        assertEquals("Boiler room", pump.getMeasure(LdmUris.PRODUCT_NAME2).getDisplayMeasurement().displayValue());
    }

    /**
     * The system setup (Assist, Application): underfloor heating, a 3-way mixing valve, the 25th of this month in 2027,
     * then the name, to its summary; Save (pump on Auto) writes them, and a second visit shows them as read back.
     */
    @Test
    public void systemSetupRunsThroughDateAndTimeToItsSummary() throws Exception {
        AppDriver app = MixitDemo.menu();
        app.tap("Assist");
        app.tap("Application");
        app.tap("Heating");
        app.tap("UnderfloorHeating");
        app.tap(app.activity.getString(R.string.ov_3_way_mixing_valve));
        app.tap(app.activity.getString(R.string.general_next));
        app.pick("25.");
        app.pick("2027");
        app.tap("#date_time_widget_ok_btn");
        app.type("#sys_name", "Floor Loop 7");
        app.tap(app.activity.getString(R.string.general_next));

        assertTrue(app.texts(), app.shows(app.activity.getString(R.string.assist_mixit_summary_title)));
        assertTrue(app.shows("Floor Loop 7"));
        assertTrue(app.texts(), app.texts().contains(String.format("25-%02d-2027 ", java.util.Calendar.getInstance().get(java.util.Calendar.MONTH) + 1)));
        assertTrue(app.shows("UnderfloorHeating"));
        assertTrue(app.shows(app.activity.getString(R.string.ov_3_way_mixing_valve)));
        assertTrue(app.shows(app.activity.getString(R.string.general_save)));

        app.tap(app.activity.getString(R.string.general_save));
        app.tap(app.activity.getString(R.string.ov_Auto));
        // a second visit shows what the save read back from the pump: the valve and the name
        app.tap("Application");
        app.tap("Heating");
        app.tap("UnderfloorHeating");
        View valve = (View) app.find(app.activity.getString(R.string.ov_3_way_mixing_valve)).getParent();
        assertTrue(((RadioButton) valve.findViewById(R.id.measure_radio)).isChecked());
        app.tap(app.activity.getString(R.string.general_next));
        app.tap("#date_time_widget_ok_btn");
        app.find("Floor Loop 7");
        LdmValues pump = app.readFromPump(LdmUris.UNIX_RTC);
        assertEquals("UnderfloorHeating", pump.getMeasure(LdmUris.MIXIT_APPLICATION_TYPE).getLdmOptionValue().getName());
        java.util.Calendar picked = java.util.Calendar.getInstance();
        picked.set(2027, picked.get(java.util.Calendar.MONTH), 25);
        assertEquals(picked.getTimeInMillis() / 1000, pump.getMeasure(LdmUris.UNIX_RTC).getScaledValue(), 600);
    }
}

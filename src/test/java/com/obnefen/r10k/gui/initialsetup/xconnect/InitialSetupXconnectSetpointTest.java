package com.obnefen.r10k.gui.initialsetup.xconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obnefen.r10k.gui.SetpointSliderHorizontal;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 20, setpoint branch: choosing constant pressure in the X-Connect initial setup leads to the setpoint step (QH curve
 * editor on the pump's constant-pressure setpoint and limits, 4.08 m); five taps on plus raise it by 0.5 m; Finish writes the
 * control mode, that setpoint (44903 Pa) and the setup flag, and the dashboard then shows the name, control mode and setpoint (5 m).
 * (A class of its own: the app's state of one run stays in its process.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InitialSetupXconnectSetpointTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void constantPressureSetupWritesTheSetpointToThePump() throws Exception {
        AppDriver app = InitialSetupWidgetXconnectTest.connect(folder);
        app.tap(app.activity.getString(R.string.lclcd_initial_begin));
        app.tap(app.activity.getString(R.string.ov_commercial_building));
        app.tap(app.activity.getString(R.string.general_next));
        app.tap(app.activity.getString(R.string.ov_ConstantPressure));
        app.tap(app.activity.getString(R.string.general_next));
        app.wait(2000);
        for (int i = 0; i < 5; i++) {
            app.tap("#setpoint_slider_plus");
        }
        app.tap(app.activity.getString(R.string.general_next));
        app.type("#et_pump_name", "Boiler room");
        app.tap(app.activity.getString(R.string.general_next));
        app.tap(app.activity.getString(R.string.xconnect_finish_setup));
        // the summary shows the name typed too: the dashboard, once the writes are done
        assertTrue(app.texts(), app.until(() -> app.shows("#dashboard_setpoint_include") && app.shows("Boiler room")));
        assertTrue(app.texts(), app.shows(app.activity.getString(R.string.ov_ConstantPressure)));
        TextView setpoint = app.find("#dashboard_setpoint_include").findViewById(R.id.dashboard_button_include_center_text);
        assertEquals("5", setpoint.getText().toString());

        LdmValues pump = app.readFromPump(LdmUris.XCONNECT_CONTROLMODE, LdmUris.GEP40_CONSTANT_PRESURE_SETPOINT, LdmUris.XCONNECT_INITIAL_SETUP);
        assertEquals(0, (int) pump.getMeasure(LdmUris.XCONNECT_CONTROLMODE).getScaledValue());
        assertEquals(44903, pump.getMeasure(LdmUris.GEP40_CONSTANT_PRESURE_SETPOINT).getScaledValue(), 5);
        assertEquals(1, ((GeniClass10ValueType) pump.getValue(LdmUris.XCONNECT_INITIAL_SETUP)).getUINT8(0, 0));
    }

    /** The flow slider (X-Connect's, which sets neither mode flag) reports a step that plus moves it. */
    @Test
    public void horizontalSliderReportsAStep() {
        SetpointSliderHorizontal.isConstantFlow = false;
        SetpointSliderHorizontal.isFlowAdapt = false;
        float[] reported = new float[1];
        SetpointSliderHorizontal slider = new SetpointSliderHorizontal((value, pix) -> reported[0] = value, 0, 10, 5, 1, 100);
        slider.move(1);
        assertEquals(6, reported[0], 0.001);
    }
}

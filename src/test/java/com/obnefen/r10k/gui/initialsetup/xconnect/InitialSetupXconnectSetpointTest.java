package com.obnefen.r10k.gui.initialsetup.xconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
 * editor on the pump's constant-pressure setpoint and limits); Finish writes the control mode, that setpoint and the setup flag,
 * and the dashboard then shows the name and control mode read back from the pump.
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
        app.tap(app.activity.getString(R.string.general_next));
        app.type("#et_pump_name", "Boiler room");
        app.tap(app.activity.getString(R.string.general_next));
        app.tap(app.activity.getString(R.string.xconnect_finish_setup));
        assertTrue(app.texts(), app.shows("Boiler room"));
        assertTrue(app.texts(), app.shows(app.activity.getString(R.string.ov_ConstantPressure)));
        app.wait(4000);

        LdmValues pump = app.readFromPump(LdmUris.XCONNECT_CONTROLMODE, LdmUris.GEP40_CONSTANT_PRESURE_SETPOINT, LdmUris.XCONNECT_INITIAL_SETUP);
        assertEquals(0, (int) pump.getMeasure(LdmUris.XCONNECT_CONTROLMODE).getScaledValue());
        assertEquals(40000, pump.getMeasure(LdmUris.GEP40_CONSTANT_PRESURE_SETPOINT).getScaledValue(), 5);
        assertEquals(1, ((GeniClass10ValueType) pump.getValue(LdmUris.XCONNECT_INITIAL_SETUP)).getUINT8(0, 0));
    }
}

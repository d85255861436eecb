package com.obnefen.r10k.gui.initialsetup.mgemultistagecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.assist.DemoPump;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

/**
 * Job 20: a CR multistage demo pump whose startup guide is pending offers the initial setup on connection; the setup
 * (constant pressure, sensor range, setpoint) ends on the dashboard with the guide cleared on the pump.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MgeMultistageCoreInitialSetupWidgetTest {

    @Test
    public void setupOnFirstConnectionClearsTheStartupGuide() throws Exception {
        AppDriver app = DemoPump.connect("CREC/CMEC");
        assertTrue(app.shows(app.activity.getString(R.string.wn_Initial_setup)));
        app.tap(app.activity.getString(R.string.lclcd_initial_begin));
        app.tap(app.activity.getString(R.string.general_next));
        app.tap(app.activity.getString(R.string.general_next));
        assertTrue(app.shows(app.activity.getString(R.string.signal_and_sensor_range_in_bar)));
        for (int step = 0; step < 2; step++) {
            app.wait(1000);
            app.tap(app.activity.getString(R.string.general_next));
        }
        app.wait(1000);
        assertTrue(app.shows(app.activity.getString(R.string.assist_pumpsetup_summary_title)));
        app.tap("#assist_button_goright");
        app.wait(2000);

        assertTrue(app.shows(app.activity.getString(R.string.wn_assist)));
        Field field = R10kHomeScreen.class.getDeclaredField("guiContext");
        field.setAccessible(true);
        GuiContext gc = (GuiContext) field.get(app.activity);
        LdmValueGroup startupGuide = new LdmValueGroupImpl();
        startupGuide.addChild(LdmUris.MGE_MULTISTAGE_CORE_STARTUP_GUIDE);
        LdmRequestSet read = new LdmRequestSet();
        read.setPollGroup(startupGuide);
        gc.sendRequestSet(read, null);
        app.wait(1000);
        assertEquals(0, (int) gc.getCurrentMeasurements().getMeasure(LdmUris.MGE_MULTISTAGE_CORE_STARTUP_GUIDE).getScaledValue());
    }
}

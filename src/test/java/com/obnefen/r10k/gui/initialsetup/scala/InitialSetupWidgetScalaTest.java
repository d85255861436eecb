package com.obnefen.r10k.gui.initialsetup.scala;

import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.gui.assist.DemoPump;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 20: the SCALA1 demo pump, not yet set up, offers the initial setup on connection; its steps (external input,
 * maximum run time, auto reset and cycling alarm) end in the summary, and finishing writes them: the print dialog
 * comes once the pump has them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InitialSetupWidgetScalaTest {

    @Test
    public void setupOnFirstConnectionWritesTheSettings() throws Exception {
        AppDriver app = DemoPump.connect("SCALA1");
        app.tap(app.activity.getString(R.string.lclcd_initial_begin));
        assertTrue(app.shows(app.activity.getString(R.string.wn_external_input)));
        for (int step = 0; step < 3; step++) {
            app.tap(app.activity.getString(R.string.general_next));
            app.idle();
        }
        assertTrue(app.until(() -> app.shows("#btn_reconfigure")));
        app.tap(app.activity.getString(R.string.xconnect_finish_setup));
        assertTrue(app.texts(), app.until(() -> app.shows(app.activity.getString(R.string.general_print))));
    }
}

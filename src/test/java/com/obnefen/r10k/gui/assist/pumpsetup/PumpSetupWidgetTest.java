package com.obnefen.r10k.gui.assist.pumpsetup;

import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.gui.assist.DemoPump;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 21: the assisted pump setup on the Magna3 demo pump writes control mode, setpoint and pump name to the pump. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PumpSetupWidgetTest {

    @Test
    public void setupWritesTheNameThePumpThenHolds() throws Exception {
        AppDriver app = DemoPump.connect("magna3");
        app.tap(app.activity.getString(R.string.wn_assist));
        runSetup(app, R.string.ov_ConstantPressure);
        app.type("#string_editor_widget_edit_text", "Boiler room");
        app.tap("#assist_button_goright");
        assertTrue(app.until(() -> app.shows("Boiler room")));
        app.tap("#assist_done_button");
        app.idle();

        // A second run reads the name back from the pump.
        runSetup(app, R.string.ov_ProportionalPressure);
        assertTrue(app.texts(), app.until(() -> app.shows("Boiler room")));
    }

    private static void runSetup(AppDriver app, int controlMode) throws Exception {
        app.tap(app.activity.getString(R.string.wn_assistedpumpsetup));
        app.tap("#assist_button_goright");
        app.tap(app.activity.getString(controlMode));
        for (int step = 0; step < 3; step++) {
            app.tap("#assist_button_goright");
            app.idle();
        }
    }
}

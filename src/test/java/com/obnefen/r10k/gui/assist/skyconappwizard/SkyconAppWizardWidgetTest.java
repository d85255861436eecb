/*
 * Connects the demo magna3 and runs the application wizard for Radiators, stepping forward four
 * times. The summary must show ProportionalPressure, the mode the wizard sends for that
 * application. A final forward step leaves the wizard for the assist group.
 */
package com.obnefen.r10k.gui.assist.skyconappwizard;

import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.gui.assist.DemoPump;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 22: the application wizard on the Magna3 demo pump sends the control mode of the chosen application; the summary reads it back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkyconAppWizardWidgetTest {

    @Test
    public void radiatorsSetProportionalPressure() throws Exception {
        AppDriver app = DemoPump.connect("magna3");
        app.tap(app.activity.getString(R.string.wn_assist));
        app.tap(app.activity.getString(R.string.wn_applicationwizard));
        app.tap(app.activity.getString(R.string.wn_Radiators));
        // idle after each tap lets the next page settle before the following tap, which would
        // otherwise hit the old page.
        for (int step = 0; step < 4; step++) {
            app.tap("#assist_button_goright");
            app.idle();
        }
        // Waited for, since the summary appears only after the pump's answer.
        assertTrue(app.until(() -> app.shows(app.activity.getString(R.string.assist_pumpsetup_summary_title))));
        assertTrue(app.texts(), app.shows(app.activity.getString(R.string.ov_ProportionalPressure)));
        app.tap("#assist_button_goright");
        assertTrue(app.until(() -> app.shows(app.activity.getString(R.string.wn_assist))));
    }
}

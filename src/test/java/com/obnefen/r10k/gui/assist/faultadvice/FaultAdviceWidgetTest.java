/*
 * Connects the TPE2 demo pump and opens Assist, then fault advice, then the dry running entry,
 * whose description must show. Each back then goes up one level: first to the fault list,
 * recognised by a different entry (undervoltage), then to the assist group, which lists fault
 * advice itself.
 */
package com.obnefen.r10k.gui.assist.faultadvice;

import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.gui.assist.DemoPump;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 24: the fault advice lists the faults, shows the advice for one and goes back to the list and the assist group. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaultAdviceWidgetTest {

    @Test
    public void adviceForAFaultAndBack() throws Exception {
        AppDriver app = DemoPump.connect("TPE2");
        app.tap(app.activity.getString(R.string.wn_assist));
        app.tap(app.activity.getString(R.string.wn_assistedfaultadvice));
        app.tap(app.activity.getString(R.string.assist_fault_advice_dry_running));
        assertTrue(app.shows(app.activity.getString(R.string.assist_fault_advice_dry_running_description)));
        app.back();
        // A second fault's entry is checked because the dry running title could still be on screen
        // if back had not left the advice page.
        assertTrue(app.shows(app.activity.getString(R.string.assist_fault_advice_undervoltage)));
        app.back();
        assertTrue(app.shows(app.activity.getString(R.string.wn_assistedfaultadvice)));
    }
}

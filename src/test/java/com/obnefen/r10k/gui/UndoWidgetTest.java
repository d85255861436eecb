/*
 * Connects to the demo MAGNA3 and sets its control mode to ConstantPressure through Settings. It
 * polls the pump's own value until the change arrives. Undo in the settings must then set the pump
 * back to AutoAdapt, the mode it held when the session connected.
 */
package com.obnefen.r10k.gui;

import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14, undo: a setting changed in the session (the demo MAGNA3's control mode) is set back on the pump by Undo in its settings. */
@RunWith(RobolectricTestRunner.class)
public class UndoWidgetTest {

    @Test
    public void undoSetsThePumpBackAsTheSessionFoundIt() throws Exception {
        AppDriver app = AppDriver.start(null);
        // This is the five-second disclaimer reading that the DemoPump helper also uses, so the
        // demo pump keeps its own bus.
        app.wait(5000);
        app.tap(app.activity.getString(R.string.general_ok));
        app.menu();
        app.tap(app.activity.getString(R.string.connect_demomode));
        app.pick(app.activity.getString(R.string.demo_mode_snapshot_name_magna3));
        app.tap("#general_ok_button");
        app.wait(4000);
        app.tap(app.activity.getString(R.string.wn_Settings));
        app.tap(app.activity.getString(R.string.wn_Control_mode));
        app.tap(app.activity.getString(R.string.ov_ConstantPressure));
        app.tap("#set_button");
        // The value is read from the pump, not from the screen, and polled through until because
        // the write does not land at once.
        assertTrue(app.until(() -> LdmUtils.hasValue(app.readFromPump(LdmUris.CONTROLMODE), LdmUris.CONTROLMODE, "ConstantPressure")));

        app.tap(app.activity.getString(R.string.wn_Undo));
        app.tap("#undowidget_undo_button");
        // AutoAdapt is the snapshot's mode at connect, so this value proves Undo restored the
        // session's starting value rather than some default.
        assertTrue(app.until(() -> LdmUtils.hasValue(app.readFromPump(LdmUris.CONTROLMODE), LdmUris.CONTROLMODE, "AutoAdapt")));
    }
}

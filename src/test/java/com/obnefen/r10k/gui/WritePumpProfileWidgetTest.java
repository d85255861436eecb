/*
 * Connects to the demo MAGNA3 and records the demo device's own remote reference, read straight
 * from its state rather than through the app. It saves the pump's profile as "Before" and writes a
 * predefined profile, waiting until the reference reaches 22937. It then writes "Before" back and
 * expects the recorded value again. The order matters: the saved profile must be taken before
 * anything changes the pump.
 */
package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;

import com.obnefen.r10k.gui.assist.DemoPump;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Pump profiles on the demo MAGNA3: its profile is read and saved; after a predefined profile has changed the pump's
 * reference, the saved profile written back brings the pump's own value back.
 */
@RunWith(RobolectricTestRunner.class)
public class WritePumpProfileWidgetTest {

    /**
     * The value that both profile writes change. It is compared on the demo bus's state, so a
     * screen that merely shows the right number cannot pass.
     */
    private static final GeniValueAddress REMOTE_REFERENCE = new GeniValueAddress((byte) 13, (byte) 1);

    @Test
    public void savedProfileIsWrittenBackToThePump() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.tap("#r10k_dialog_yes_button");
        app.wait(6000);
        app.menu();
        app.tap(app.activity.getString(R.string.connect_demomode));
        app.pick(app.activity.getString(R.string.demo_mode_snapshot_name_magna3));
        app.tap("#general_ok_button");
        app.connected();
        // Captured before any write so the last check proves the restore, whatever value the
        // snapshot starts with.
        long own = DemoPump.state().getLong(REMOTE_REFERENCE);

        app.tap(app.activity.getString(R.string.wn_Read_Pump_Profile));
        app.type("#read_pump_profile_widget_profile_name", "Before");
        app.tap("#read_pump_profile_widget_save_state");

        app.tap(app.activity.getString(R.string.wn_Write_Profile_to_Pump));
        app.tap(app.activity.getString(R.string.predefine_99024099));
        app.wait(1000);
        app.tap("#write_pump_profile_widget_write_to_pump");
        // until only waits here; the assertEquals after it reports the actual value if the wait
        // timed out.
        app.until(() -> DemoPump.state().getLong(REMOTE_REFERENCE) == 22937);
        assertEquals(22937, DemoPump.state().getLong(REMOTE_REFERENCE));
        app.back();

        app.tap(app.activity.getString(R.string.wn_Write_Pump_Profile));
        // The profile saved under the name typed earlier is listed by that name.
        app.tap("Before");
        app.wait(1000);
        app.tap("#write_pump_profile_widget_write_to_pump");
        app.until(() -> DemoPump.state().getLong(REMOTE_REFERENCE) == own);
        assertEquals(own, DemoPump.state().getLong(REMOTE_REFERENCE));
    }
}

/*
 * Reuses the X-Connect connect helper, skips the login, and starts venting from the settings. It
 * then reads the two venting values back from the pump once the dashboard shows again.
 */
package com.obnefen.r10k.gui.initialsetup.xconnect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 20: on the X-Connect snapshot (initial setup skipped), the venting entry of the dashboard's settings starts the
 * pump's venting (control source and venting control written) and returns to the dashboard.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PumpVentingWidgetTest {

    /**
     * Holds the snapshot copy that the connect helper writes; a new folder is made for each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void startWritesTheVentingToThePump() throws Exception {
        AppDriver app = InitialSetupWidgetXconnectTest.connect(folder);
        app.tap(app.activity.getString(R.string.caps_login_skip));
        app.tap(app.activity.getString(R.string.wn_Settings));
        app.tap(app.activity.getString(R.string.wn_pumpventing));
        app.tap(app.activity.getString(R.string.ov_Start));

        // Waiting for the status screen means the writes have gone through before the pump is
        // read.
        assertTrue(app.texts(), app.until(() -> app.shows(app.activity.getString(R.string.wn_Status))));
        // Both venting values come back in one read from the pump, not from the app's cached
        // measurements.
        LdmValues pump = app.readFromPump(LdmUris.XCONNECT_PUMP_VENTING_CONTROL, LdmUris.XCONNECT_PUMP_VENTING_CONTROL_SOURCE_WRITE);
        assertEquals(1, (int) pump.getMeasure(LdmUris.XCONNECT_PUMP_VENTING_CONTROL).getScaledValue());
        assertEquals(111, (int) pump.getMeasure(LdmUris.XCONNECT_PUMP_VENTING_CONTROL_SOURCE_WRITE).getScaledValue());
    }
}

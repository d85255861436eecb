package com.obnefen.r10k.gui.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.gui.assist.DemoPump;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 15: a PIN set in a level controller's settings (Lock GO Remote) is kept by the pump, and pump control then asks for
 * it; the LC 232's settings offer the same. A panel lock set there stays set when its screen is confirmed unchanged. (A class of its own: the app's state of one run stays in its process.)
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteSecurityWidgetTest {

    @Test
    public void aPinSetInTheSettingsIsAskedForBeforePumpControl() throws Exception {
        AppDriver app = setPin("LC 231", "2", "4", "6", "8");
        // a demo pump is not polled in the background: the action bar's refresh reads it anew
        app.action(app.activity.getString(R.string.actionbar_refresh));
        assertEquals(0x02040608, (int) app.readFromPump(new LdmUriImpl("/lclcd/security_on_settings"))
                .getMeasure(LdmUris.LCLCD_GO_SECURITY_PINCODE).getScaledValue());

        app.tap("#dashboard_pumpcontrol");
        assertTrue(ShadowDialog.getLatestDialog() instanceof PinDialog && ShadowDialog.getLatestDialog().isShowing());
        for (String digit : new String[] { "2", "4", "6", "8" }) {
            app.tap("#keyboard_number_" + digit);
        }
        app.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(app.texts(), app.shows(app.activity.getString(R.string.wn_Pump_1)));
    }

    @Test
    public void theLc232KeepsAPinSetInItsSettings() throws Exception {
        AppDriver app = setPin("LC 232", "1", "3", "5", "7");
        assertEquals(0x01030507, (int) app.readFromPump(new LdmUriImpl("/lclcd/security_on_settings"))
                .getMeasure(LdmUris.LCLCD_GO_SECURITY_PINCODE).getScaledValue());
    }

    @Test
    public void theLockedPanelStaysLockedWhenConfirmedUnchanged() throws Exception {
        AppDriver app = DemoPump.connect("LC 231");
        app.tap(app.activity.getString(R.string.wn_Settings));
        app.tap(app.activity.getString(R.string.wn_Lock_Panel));
        app.tap("#r10k_initial_switch");
        app.tap("#connect_progress_cancel_button");
        app.idle();
        app.tap(app.activity.getString(R.string.wn_Lock_Panel));
        app.tap("#connect_progress_cancel_button");
        app.idle();
        assertEquals(1, (int) app.readFromPump(LdmUris.LCLCD_HMI_SECURITY).getMeasure(LdmUris.LCLCD_HMI_SECURITY).getScaledValue());
    }

    /** Connects the demo controller and sets the PIN under Settings, Lock GO Remote. */
    private static AppDriver setPin(String pump, String... digits) throws Exception {
        AppDriver app = DemoPump.connect(pump);
        app.tap(app.activity.getString(R.string.wn_Settings));
        app.tap(app.activity.getString(R.string.wn_Lock_GO_Remote));
        app.tap("#r10k_initial_switch");
        app.tap("#connect_progress_cancel_button");
        for (String digit : digits) {
            assertFalse("Confirm before the fourth digit", app.shows("#r10k_dialog_confirm_button"));
            app.tap("#keyboard_number_" + digit);
        }
        app.tap("#r10k_dialog_confirm_button");
        app.idle();
        return app;
    }
}

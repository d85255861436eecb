package com.obnefen.r10k.gui;

import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.gui.assist.DemoPump;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Demo mode: the fly-in menu lists the demo pumps; the one picked connects and its dashboard shows its snapshot's values. */
@RunWith(RobolectricTestRunner.class)
public class ListDemoDeviceSnapshotsWidgetTest {

    @Test
    public void demoPumpConnectsAndItsDashboardShowsTheSnapshot() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.tap("#r10k_dialog_yes_button");
        app.menu();
        app.tap(app.activity.getString(R.string.connect_demomode));
        assertTrue(app.shows("SQ Flex"));
        app.pick(app.activity.getString(R.string.demo_mode_snapshot_name_magna3));
        app.tap("#general_ok_button");

        // pump-2018-10-24-magna3.gfpss: product name 7/1 and control mode 2/112 = 5
        assertTrue(app.texts(), app.until(() -> app.shows("MAGNA3 25-80")));
        assertTrue(app.texts(), app.until(() -> app.shows(app.activity.getString(R.string.ov_AutoAdapt))));
    }

    @Test
    public void multistageDemoPumpsDashboardShowsItsSetpoint() throws Exception {
        AppDriver app = DemoPump.connect("CRE/CME/MTRE Pump");
        app.tap(app.activity.getString(R.string.caps_login_skip));

        // Multistage.gfpss: the actual reference 2/48 = 57 (22.4 %) of the constant-pressure range 1-9.8 m (11/47, 11/46)
        assertTrue(app.texts(), app.until(() -> app.shows("2.97")));
    }

    @Test
    public void multiEDemoPumpKeepsASetpointSet() throws Exception {
        AppDriver app = DemoPump.connect("Hydro Multi-E/Multi-pump");
        app.tap(app.activity.getString(R.string.wn_Settings));
        app.tap(app.activity.getString(R.string.wn_Setpoint));
        app.idle();
        app.tap("#setpoint_slider_minus");
        app.tap("#general_ok_button");
        app.back();

        // Multi-E.gfpss: 2/48 = 57 (2.97 m of 1-9.8 m), one step of 1 m down is 1.8 m, which the pump mirrors into 2/48
        assertTrue(app.texts(), app.until(() -> app.shows(app.activity.getString(R.string.setpoint_set_value) + ": ")
                && app.shows("2 m")));
    }
}

package com.obnefen.r10k.gui.mixit.firmware;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obnefen.r10k.gui.mixit.MixitDemo;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Offline firmware update with the PC tool: from the Mixit's firmware settings through the RS-485 and cable steps; the
 * pump takes the PC-tool setting and the notice sends the user back to the pump's main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateWithPCToolTest {

    @Test
    public void pcToolStepsEndOnTheMainScreen() throws Exception {
        AppDriver app = MixitDemo.menu();
        Activity home = app.activity;
        app.tap(home.getString(R.string.wn_Settings));
        app.tap(home.getString(R.string.wn_Firmware));
        app.tap(home.getString(R.string.wn_FirmwareWithPcTool));
        app.tap("#btn_proceed_setup");
        assertTrue(app.shows(home.getString(R.string.wn_preparing_pc_tool_title)));
        app.tap("#right_button_area");
        assertTrue(app.shows(home.getString(R.string.wn_disconnect_cable_pc_tool_title)));
        app.tap("#right_button_area");
        app.wait(1000);

        app.tap("#btn_general_ok");
        assertTrue(app.shows(home.getString(R.string.wn_Upgrades)));
    }
}

package com.obnefen.r10k.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.assist.DemoPump;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 34, the pump out of reach: the firmware view's board read gets no answer; after its resends it shows the error, and
 * its OK frees the screen. A class of its own: the silenced demo bus stays so for the process.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareViewOutOfReachTest {

    @Test
    public void aPumpThatStopsAnsweringEndsInAnError() throws Exception {
        AppDriver app = FirmwareViewWidgetTest.scala1Settings();
        // The pump goes out of reach: its bus answers no more.
        DemoPump.bus().kill();
        app.tap(app.activity.getString(R.string.wn_Firmware_view));
        assertTrue(app.texts(), app.until(() -> app.shows("Description:requestTimedOut")));
        app.tap("#r10k_ok");
        assertFalse(((R10kHomeScreen) app.activity).isDisableEntireGui());
    }
}

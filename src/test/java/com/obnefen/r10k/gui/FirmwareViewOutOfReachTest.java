package com.obnefen.r10k.gui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.R10KActivityBase;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.assist.DemoPump;
import com.obnefen.r10k.ldm.geni.GeniDemoBus;
import com.obnefen.r10k.ldm.geni.GeniDeviceManager;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/**
 * Job 34, the pump out of reach: the firmware view's board read gets no answer; after its resends it shows the error, and
 * its OK frees the screen. A class of its own: the silenced demo bus stays so for the process.
 */
@RunWith(RobolectricTestRunner.class)
public class FirmwareViewOutOfReachTest {

    @Test
    public void aPumpThatStopsAnsweringEndsInAnError() throws Exception {
        AppDriver app = DemoPump.connect("SCALA1");
        app.wait(3000);
        app.tap(app.activity.getString(R.string.caps_login_skip));
        app.tap(app.activity.getString(R.string.general_cancel));
        app.tap(app.activity.getString(R.string.wn_Settings));
        // The pump goes out of reach: its bus answers no more.
        Field manager = R10KActivityBase.class.getDeclaredField("ldmDeviceManager");
        manager.setAccessible(true);
        ((GeniDemoBus<?, ?>) ((GeniDeviceManager<?, ?>) manager.get(app.activity)).getNullBus()).kill();
        app.tap(app.activity.getString(R.string.wn_Firmware_view));
        assertTrue(app.texts(), app.until(() -> app.shows("Description:requestTimedOut")));
        app.tap("#r10k_ok");
        assertFalse(((R10kHomeScreen) app.activity).isDisableEntireGui());
    }
}

package com.obnefen.r10k.gui.freemonitoring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.obnefen.r10k.gui.mixit.MixitDemo;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Free monitoring from the Mixit's upgrades: the pump's Ethernet link is found and its cloud host looked up, the
 * monitoring code is made from the pump's numbers, and the setup ends back on the upgrades.
 */
@RunWith(RobolectricTestRunner.class)
public class FreeMonitoringSetupTest {

    @Test
    public void ethernetFoundCodeMadeSetupComplete() throws Exception {
        AppDriver app = MixitDemo.menu();
        Activity home = app.activity;
        app.tap(home.getString(R.string.wn_Upgrades));
        app.wait(1000);
        app.tap(home.getString(R.string.wn_mixit_free_monitoring));
        app.tap("#unlock");
        app.tap("#linear_view");
        assertTrue(app.shows(home.getString(R.string.searching)));
        String code = ((TextView) app.find("#txt_random_no")).getText().toString();
        assertEquals(12, code.length());
        assertTrue(code.matches("[A-Z2-7]+"));
        app.tap("#linear_view");
        assertTrue(app.until(() -> app.shows(home.getString(R.string.freemonitoring_success_content))));
        app.tap("#right_relative_view");
        assertTrue(app.until(() -> app.shows(home.getString(R.string.mixit_dynamic_upgrade))));
    }
}

/*
 * One Robolectric test drives the demo Mixit through the upgrades screen with AppDriver taps, then
 * counts the stored licences. The until calls wait for the package list and for the refusal, which
 * can appear only after the tap that asks for them.
 */
package com.obnefen.r10k.gui.mixit.license;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obnefen.r10k.gui.mixit.MixitDemo;
import com.obnefen.r10k.gui.mixit.db.LicenseDatabase;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The Mixit's upgrades: the feature packages the cloud offers, a package's details, and a voucher code for it, which the
 * licence server refuses; nothing is unlocked or stored.
 */
@RunWith(RobolectricTestRunner.class)
public class MixitLicenseWidgetTest {

    @Test
    public void packagesListedAndVoucherRefused() throws Exception {
        AppDriver app = MixitDemo.menu();
        Activity home = app.activity;
        app.tap(home.getString(R.string.wn_Upgrades));
        assertTrue(app.until(() -> app.shows(home.getString(R.string.mixit_connect_upgrade))));
        assertTrue(app.shows(home.getString(R.string.mixit_dynamic_upgrade)));
        assertTrue(app.shows(home.getString(R.string.wn_mixit_free_monitoring)));

        app.tap(home.getString(R.string.mixit_dynamic_upgrade));
        app.tap("#unlock");
        app.type("#activationcode_et", "ABC-DEFG-HIJ");
        app.tap("#redeem");

        assertTrue(app.until(() -> app.shows(home.getString(R.string.mixit_api_error_generalError))));
        // The database query runs on a thread of its own, and join waits for it to finish. The
        // one-element array lets the lambda hand its count back. Its starting value of -1 makes
        // the assertion fail if the thread never set it.
        int[] licences = {-1};
        Thread query = new Thread(() -> licences[0] = LicenseDatabase.getDatabase(home).licenseDaoDao().getLicenseList().size());
        query.start();
        query.join();
        assertEquals(0, licences[0]);
    }
}

/*
 * Starts the app, gives it a position fix together with address parts, and checks that the home
 * screen's findings hold the city and that the country code has been saved in the preferences.
 */
package com.obnefen.location;

import static org.junit.Assert.assertEquals;

import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.R10KPreferences;
import com.soldarel.go.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The address of the device's position, from the platform geocoder, for reports and the warranty (job 6). */
@RunWith(RobolectricTestRunner.class)
public class FetchAddressIntentJobTest {

    @Test
    public void positionFixGivesAddressAndCountry() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        app.location(55.6761, 12.5683, "Vesterbrogade", "Copenhagen", "1620", "DK");
        R10kHomeScreen.LocationProviderFindings found = ((R10kHomeScreen) app.activity).getLocationProviderFindings();
        assertEquals("Copenhagen", found.getAddressCity());
        // Read back from the preferences and not from the findings, so this passes only if the
        // fix's country was also stored there.
        assertEquals("DK", R10KPreferences.getCountryCode());
    }
}

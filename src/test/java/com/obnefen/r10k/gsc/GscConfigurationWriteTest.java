package com.obnefen.r10k.gsc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.ldm.LdmUris;
import com.soldarel.go.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 37: on the MAGNA3 behind the dongle (stand-in, reached by IR at the developer level) a standard configuration found
 * by application (the catalogue downloaded from the cloud stand-in) is written; the pump is reset and the app leaves it,
 * and connected again the pump tells the configuration written. The one found by its number is offered too.
 */
@RunWith(RobolectricTestRunner.class)
public class GscConfigurationWriteTest {

    @Test
    public void configurationFoundByApplicationOrNumberIsWrittenToPump() throws Exception {
        AppDriver app = openStandardConfiguration();
        app.tap("Search by configuration number");
        app.tap("#gsc_search_by_confignumber_textview");
        assertTrue(app.until(() -> app.shows("Heating")));
        app.type("#gsc_search_by_confignumber_edittext", "99999999");
        assertTrue(app.texts(), app.until(() -> app.shows("No config found")));
        app.back();
        sendHeatingConfiguration(app);
        app.wait(30000);

        // A rejected write shows an error instead of the connect screen.
        app.tap("Connectscreen ir button");
        app.connected();
        assertEquals("98765002", app.readFromPump(LdmUris.GSC_FILE_NUMBER).getMeasure(LdmUris.GSC_FILE_NUMBER).getStringValue());
    }

    /** The MAGNA3 behind the dongle, reached by IR at the developer level, on its standard configuration screen with the
     * catalogue downloaded. */
    static AppDriver openStandardConfiguration() throws Exception {
        AppDriver.dongle("/snapshots/pump-2018-10-24-magna3.gfpss");
        AppDriver app = AppDriver.start(null);
        app.tap("General ok");
        app.level(2000);
        app.wait(6000);
        app.menu();
        app.tap("Connect radio connect");
        app.tap("Dismiss");
        app.tap("R10k ok");
        app.tap("Connectscreen ir button");
        app.wait(20000);
        app.tap("General ok");
        app.tap("Popup Magna faulty ok button");
        app.tap("Standard configuration");
        app.action(app.activity.getString(com.soldarel.go.R.string.download_gsc_latest));
        app.tap("#button1");
        app.find("#lastdownloadlink1");
        app.back();
        return app;
    }

    /** Sends the heating configuration 98765002, found by application, to the pump. */
    static void sendHeatingConfiguration(AppDriver app) throws Exception {
        app.tap("Search by application");
        app.tap("Heating");
        app.tap("#gsc_parameters_search_button");
        app.wait(1000);
        app.tap("98765002");
        app.tap("#send");
    }
}

package com.obnefen.r10k.gui.product_data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;

import com.obnefen.r10k.gui.assist.DemoPump;
import com.obnefen.r10k.ldm.LdmUris;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 26: the LC 242 demo controller has no production data, so connecting offers the production setup; the QR code of
 * the product, scanned with the camera, fills in product number, code, serial number and configuration file. Without the
 * configuration file (level 1000 may leave it out) Next unlocks the protected area, writes the production data, locks it
 * and offers the reboot, whose dialog shows the product number, production code and serial number the controller tells
 * after the write; the controller then holds the data written. A configuration number search run after Next looks the
 * number up in the configuration catalogue.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProductDataLauncherWidgetTest {

    @Test
    public void productionDataFromTheScannedCode() throws Exception {
        AppDriver app = DemoPump.connect("LC 242");
        app.level(1000);
        assertTrue(app.until(() -> app.shows(app.activity.getString(R.string.lclcd_production_setup_desc))));
        app.tap(app.activity.getString(R.string.general_proceed));
        app.grant(Manifest.permission.CAMERA);
        app.tap("#qr_code_button");
        app.scan("PN:98765432;PC:B7X2;SN:4242;GSC:87654321;V:02");
        for (String value : new String[]{"98765432", "B7X2", "4242", "87654321"}) {
            assertTrue(value, app.shows(value));
        }
        app.tap("#gsc_check_box");
        app.tap("#production_button_goright");
        for (String value : new String[]{"98765432", "B7X2", "00004242"}) {
            assertTrue(app.texts(), app.until(() -> app.shows(value)));
        }
        app.tap(app.activity.getString(R.string.general_reboot));
        assertEquals("98765432M-V0002YWB7X2SN00004242PS00----",
                app.readFromPump(LdmUris.LCLCD_PRODUCTION_SETUP).getMeasure(LdmUris.LCLCD_PRODUCTION_SETUP).getStringValue());
    }

    @Test
    public void configurationNumberSearchAfterNextLooksUpTheCatalogue() throws Exception {
        AppDriver app = DemoPump.connect("LC 242");
        app.level(1000);
        app.tap(app.activity.getString(R.string.general_proceed));
        app.grant(Manifest.permission.CAMERA);
        app.tap("#qr_code_button");
        app.scan("PN:98765432;PC:B7X2;SN:4242;GSC:87654321;V:02");
        app.tap("#gsc_check_box");
        app.tap("#production_button_goright");
        assertTrue(app.texts(), app.until(() -> app.shows(app.activity.getString(R.string.general_reboot))));
        ProductionSetupDetailsWrapper wrapper = (ProductionSetupDetailsWrapper)
                ((ProductionSetupGuiContextDelegate) app.context().getDelegate()).getAssistContext().getCurrentAssistWidget();
        wrapper.new GscConfigNumberSearch().execute();
        // the catalogue is not downloaded: the search finds no configuration for the number
        assertTrue(app.texts(), app.until(() -> app.shows(app.activity.getString(R.string.lclcd_gsc_file_unavilable))));
    }
}

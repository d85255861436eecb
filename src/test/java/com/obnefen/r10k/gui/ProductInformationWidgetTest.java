/*
 * Connects the magna3 demo pump, opens its product information from the dashboard's small image,
 * and checks that the product type and number labels and three values from the pump are shown.
 */
package com.obnefen.r10k.gui;

import static org.junit.Assert.assertTrue;

import com.obnefen.r10k.gui.assist.DemoPump;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: the pump's product information lists what the pump tells of itself (its monitor file's params). */
@RunWith(RobolectricTestRunner.class)
public class ProductInformationWidgetTest {

    @Test
    public void productInformationShowsThePumpsNumbers() throws Exception {
        AppDriver app = DemoPump.connect("magna3");
        app.tap("#pumphomescreen_productinfo_smallimage");
        // until's result is not asserted: it only waits for the values, and the asserts below
        // report the screen text if one is missing.
        app.until(() -> app.shows("97924443") && app.shows("2021-14") && app.shows("V01.00.00"));

        assertTrue(app.texts(), app.shows(app.activity.getString(R.string.productinfo_product_type)));
        assertTrue(app.texts(), app.shows(app.activity.getString(R.string.productinfo_product_number)));
        assertTrue(app.texts(), app.shows("97924443"));
        assertTrue(app.texts(), app.shows("2021-14"));
        assertTrue(app.texts(), app.shows("V01.00.00"));
    }
}

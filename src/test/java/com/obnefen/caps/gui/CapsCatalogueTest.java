package com.obnefen.caps.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;

import com.obnefen.caps.CapsProductOpener;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServers;

/**
 * Jobs 44-50, the product catalogue, from the app's start against the catalogue stand-in (data/caps/catalogue.xml):
 * browse, search, sizing, replacement, compare, favourites and projects, product details.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CapsCatalogueTest {

    private AppDriver app;

    @Before
    public void start() throws Exception {
        StandInServers.start();
        app = AppDriver.start(null);
        app.tap(text(R.string.general_ok));
    }

    private String text(int id) {
        return app.activity.getString(id);
    }

    private void open(int menuEntry) {
        app.menu();
        app.tap(text(menuEntry));
    }

    /** Opens the product with the number through the search by number. */
    private void openProduct(String number) throws Exception {
        open(R.string.caps_search_title);
        app.type("#caps_search_by_number_edittext", number);
        app.ime("#caps_search_by_number_edittext");
        app.find(": " + number);
    }

    /**
     * Job 44: the first-use guide leads to the catalogue, whose levels lead to the variants of a product name at the
     * mains frequency set (50 Hz) and to a product.
     */
    @Test
    public void browseFromFirstUseGuideToProduct() throws Exception {
        app.tap("#first_use_done_btn");
        app.wait(1000);
        app.tap("Heating");
        app.wait(1000);
        app.tap("Vertex inline pumps");
        app.wait(1000);
        app.tap("Vertex 50-160");
        assertTrue(app.until(() -> app.shows("98000211")));
        assertFalse(app.shows("98000212"));
        assertFalse(app.shows("98000201"));
        app.tap("98000211");
        assertTrue(app.until(() -> app.shows(": 98000211")));
        assertTrue(app.shows(text(R.string.caps_qh_curve)));
    }

    /** Job 45: a scanned code opens its product; a name search suggests names, then the products of the name. */
    @Test
    public void searchByScannedCodeAndByName() throws Exception {
        Shadows.shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open(R.string.caps_search_title);
        app.tap(text(R.string.caps_search_segmented_qr));
        app.scan("https://qr.example/qr/p/98000311");
        assertTrue(app.until(() -> app.shows("Coldline 80-180")));
        assertTrue(app.shows(": 98000311"));

        open(R.string.caps_search_title);
        app.tap(text(R.string.caps_search_segmented_name));
        app.type("#caps_search_by_name_edittext", "tower");
        app.wait(1000);
        app.tap("Tower 10-8");
        app.wait(1000);
        assertFalse(app.shows("Tower 3-10, 50 Hz, 98000401"));
        app.tap("Tower 10-8, 60 Hz, 98000422");
        assertTrue(app.until(() -> app.shows(": 98000422")));
    }

    /** Job 45: a scanned web link whose last parameter is the product number opens that product. */
    @Test
    public void scannedWebLinkEndingInProductNumber() throws Exception {
        Shadows.shadowOf(app.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        open(R.string.caps_search_title);
        app.tap(text(R.string.caps_search_segmented_qr));
        app.scan("https://products.example/details?freq=50&productnumber=98000311");
        assertTrue(app.until(() -> app.shows(": 98000311")));
    }

    /** Job 46: a heating duty point finds the pumps whose curve reaches it, the one that needs least power first. */
    @Test
    public void sizingByDutyPoint() throws Exception {
        open(R.string.caps_sizing_title);
        app.type("#caps_sizing_ac_heating_flow", "2");
        app.type("#caps_sizing_ac_heating_pressure", "4");
        app.tap("#caps_sizing_ac_heating_search_button");
        app.until(() -> app.texts().contains(text(R.string.caps_search_resultList_found) + " 4 "));
        String found = app.texts();
        assertTrue(found, found.contains(text(R.string.caps_search_resultList_found) + " 4 "));
        assertTrue(found, found.indexOf("98000111") < found.indexOf("98000121") && found.indexOf("98000121") < found.indexOf("98000201"));
        assertFalse(found, found.contains("98000101"));
    }

    /** Job 47: an old product found by its name shows its recommended replacement and the others, marked as to adapt. */
    @Test
    public void replacementOfOldProduct() throws Exception {
        open(R.string.caps_tabbar_replace);
        app.type("#caps_replacement_edittext", "chiller");
        app.wait(1000);
        app.tap("Chiller inline 65");
        app.until(() -> app.texts().contains("98000311"));
        String shown = app.texts();
        assertTrue(shown, shown.indexOf(text(R.string.caps_replacement_results_recommended)) < shown.indexOf("98000301"));
        assertTrue(shown, shown.indexOf(text(R.string.caps_replacement_results_otherMatches)) < shown.indexOf("98000311"));
        assertTrue(app.shows(text(R.string.caps_replacement_results_warning)));
    }

    /** Job 48: two products put to compare are paged through as curves and as specifications. */
    @Test
    public void compareCurvesAndSpecs() throws Exception {
        openProduct("98000101");
        app.action(text(R.string.caps_projects_select_compare));
        openProduct("98000401");
        app.action(text(R.string.caps_projects_select_compare));
        open(R.string.caps_compare_list_title);
        assertTrue(app.shows("98000101"));
        assertTrue(app.shows("98000401"));
        app.action(text(R.string.caps_compare_list_actions_compareAllCurves));
        assertTrue(app.until(() -> app.shows("1 " + text(R.string.caps_pumpCurveModalDialog_of) + " 2")));
        app.back();
        app.action(text(R.string.caps_compare_list_actions_compareAllSpecs));
        app.until(() -> app.texts().split("Electrical data", -1).length - 1 == 2);
        assertEquals(2, app.texts().split("Electrical data", -1).length - 1);
        app.tap("Hydraulic data");
        assertTrue(app.shows("4 m"));
    }

    /** Job 49: a product kept as favourite and added to a new project is listed in both. */
    @Test
    public void favouriteAndProject() throws Exception {
        open(R.string.caps_tabbar_more_projects);
        app.action(text(R.string.caps_projects_list_add));
        app.type("#caps_project_view_details_name", "Boiler room");
        app.tap("#caps_project_view_details_button");
        openProduct("98000111");
        app.action(text(R.string.caps_productView_actions_addToFavourites));
        app.action(text(R.string.caps_productView_actions_addToProject));
        app.tap("Boiler room");
        open(R.string.caps_tabbar_more_favourites);
        assertTrue(app.shows("Solara 25-60"));
        open(R.string.caps_tabbar_more_projects);
        app.tap("Boiler room");
        assertTrue(app.shows("98000111"));
    }

    /** Job 50: an opened product, with its picture and data links, serializes as a Product says it does. */
    @Test
    public void openedProductSerializes() throws Exception {
        openProduct("98000101");
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(CapsProductOpener.getLastOpenedProduct());
    }

    /** Job 50: a product's specifications, a document and a video open; the product is shared. */
    @Test
    public void productDetailsDocumentsVideosShare() throws Exception {
        openProduct("98000101");
        app.tap(text(R.string.caps_productView_specifications_title));
        app.wait(1000);
        app.tap("Hydraulic data");
        assertTrue(app.shows("4 m"));
        app.back();
        app.tap(text(R.string.caps_productView_documentation_title));
        app.tap(text(R.string.caps_productView_documentation_installationAndOperationsManual_title));
        app.wait(1000);
        app.tap("Solara circulators - quick guide");
        Intent document = Shadows.shadowOf(app.activity).getNextStartedActivity();
        assertEquals("application/pdf", document.getType());
        assertTrue(document.getDataString(), document.getDataString().endsWith("literature/file?id=104"));
        app.back();
        app.back();
        app.tap(text(R.string.caps_productView_video_title));
        app.tap("Solara circulators - installation videos");
        app.wait(1000);
        app.tap("Choosing the control mode");
        assertTrue(Shadows.shadowOf(app.activity).getNextStartedActivity().getDataString().endsWith("literature/videofile?id=201-3"));
        app.back();
        app.back();
        app.action(text(R.string.actionbar_share));
        Intent share = Shadows.shadowOf(app.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Solara 25-40, 98000101", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}

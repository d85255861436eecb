/*
 * Follows a report made in the reporting form through the archive, the report browser, a cloud
 * upload and deletion, driving the app only through menus, taps and typing. createReport fills and
 * submits the form, and both long tests start from it; archiveAndBrowser runs inside the user
 * level that its test sets and then resets. A PDF opened with ACTION_VIEW is read back through the
 * content resolver, and the text of its first page is checked. The last test calls
 * CloudManager.archiveFileName on its own.
 */
package com.obnefen.azure;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.obnefen.cloud.CloudManager;
import com.obnefen.r10k.gui.R10KPreferences;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import standin.server.StandInServers;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Job 42: a saved report is in the archive, opens there with its values, title, author and notes and as its PDF, and is
 * in the report browser (whose menu entry a user level of 2000 shows: the test begins behind that password check).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportArchiveTest {

    @Test
    public void savedReportIsInArchiveAndBrowser() throws Exception {
        // The level is set before the app starts so that the report browser's menu entry is shown.
        R10KPreferences.setUserLevel(2000);
        try {
            archiveAndBrowser();
        } finally {
            // Reset in finally so the raised level does not stay set for other tests, even when
            // one fails.
            R10KPreferences.setUserLevel(-1);
        }
    }

    /**
     * Signed in, a report uploaded from the browser is listed there from the cloud once its local copy is deleted, opens as
     * its PDF (its name holds spaces, which its address encodes) and is deleted from the cloud.
     */
    @Test
    public void uploadedReportIsListedFromCloudAndOpens() throws Exception {
        // The servers start before the app so that its sign-in and cloud calls reach them.
        StandInServers.start();
        AppDriver app = AppDriver.start(null);
        app.tap(app.activity.getString(R.string.general_ok));
        app.menu();
        app.tap("Actionbar settings");
        // Raised from the settings screen before the sign-in entry is used.
        app.level(2000);
        app.menu();
        app.tap("Login log in");
        app.wait(1000);
        app.browser("username=test.user@example.com&password=Test-Pass-2024");
        app.wait(1000);
        createReport(app, "Roof pumps", "Ida Holm");
        app.menu();
        app.tap(app.activity.getString(R.string.wn_ReportsBrowser));
        app.wait(2000);
        // Tapping the status starts the upload; the wait ends once the status icon uses CENTER
        // scaling, which marks the report as uploaded.
        app.tap("#reportStatus");
        app.until(() -> ((android.widget.ImageView) app.find("#reportStatus")).getScaleType() == android.widget.ImageView.ScaleType.CENTER); // uploaded: the cloud icon
        // Deleting the local copy, with confirmation, leaves the cloud as the only place the
        // browser can list the report from.
        app.tap("#list_item_checkbox");
        app.action(app.activity.getString(R.string.actionbar_delete));
        app.tap("#r10k_dialog_yes_button");
        app.menu();
        // Going to the archive and back reopens the browser, so its list is built again.
        app.tap(app.activity.getString(R.string.menu_archive));
        app.menu();
        app.tap(app.activity.getString(R.string.wn_ReportsBrowser));
        app.wait(2000);
        String name = String.valueOf(((TextView) app.find("#reportsbrowserwidget_item_reportname")).getText());
        // Only the prefix is checked: "GO_Remote_", then the title and author, each followed by an
        // underscore.
        assertTrue(name, name.startsWith("GO_Remote_Roof pumps_Ida Holm_"));
        // Drains every activity start recorded so far, so the intent checked next comes from this
        // tap and not from an earlier one.
        while (Shadows.shadowOf(app.activity).getNextStartedActivity() != null) {
        }
        app.tap("#reportsbrowserwidget_item_reportname");
        Intent view = app.started(Intent.ACTION_VIEW);
        assertEquals("application/pdf", view.getType());
        try (InputStream in = app.activity.getContentResolver().openInputStream(view.getData())) {
            // Title and product number must both be on the first page of the PDF fetched from the
            // cloud.
            String text = new PdfTextExtractor(new PdfReader(in)).getTextFromPage(1);
            assertTrue(text, text.contains("Roof pumps") && text.contains("98765432"));
        }
        app.menu();
        app.tap(app.activity.getString(R.string.menu_archive));
        // Today's date in the same pattern and default locale as the list, so startsWith compares
        // like with like.
        String today = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(new Date());
        assertTrue(app.until(() -> String.valueOf(((TextView) app.find("#reportsbrowserwidget_item_reportdate")).getText()).startsWith(today)));
        app.tap("#reportsbrowserwidget_item_reportname");
        assertEquals("application/pdf", app.started(Intent.ACTION_VIEW).getType());
        app.menu();
        app.tap(app.activity.getString(R.string.wn_ReportsBrowser));
        // Deletes from the browser through the deleteReport option and the confirm dialog.
        app.action(app.activity.getString(R.string.actionbar_delete));
        app.tap("#deleteReport");
        app.tap("#r10k_dialog_yes_button");
        app.menu();
        app.tap(app.activity.getString(R.string.menu_archive));
        app.menu();
        app.tap(app.activity.getString(R.string.wn_ReportsBrowser));
        // After the cloud copy is deleted, the browser shows its no-reports title.
        app.find(app.activity.getString(R.string.browse_reports_no_reports_title));
    }

    /** A report from the cloud without a title, whose PDF name carries no date stamp, is listed by its name. */
    @Test
    public void untitledReportWithShortNameIsListedByItsName() {
        // With a null title and a name without a date stamp, the result is the file name without
        // ".pdf".
        assertEquals("Pump check", CloudManager.archiveFileName(null, "Pump check.pdf"));
    }

    /**
     * Fills product number, title, author and comments, adds a signature and creates the report;
     * the archive and browser list it by a name built from the title and author.
     */
    private static void createReport(AppDriver app, String title, String author) throws Exception {
        app.menu();
        app.tap(app.activity.getString(R.string.menu_subtitle_reporting));
        app.type("#product_number", "98765432");
        app.type("#report_title", title);
        app.type("#report_author", author);
        app.type("#report_comments", "Valve replaced");
        app.tap("#signature_btn");
        app.tap("#create_report_btn");
        // Lets the app's pending work run before the caller goes on.
        app.idle();
    }

    private void archiveAndBrowser() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.tap(app.activity.getString(R.string.general_ok));
        createReport(app, "Site visit", "Bo Lund");

        app.menu();
        app.tap(app.activity.getString(R.string.menu_archive));
        app.tap("GO_Remote_Site visit_Bo Lund");
        // Each value typed in createReport must show in the archive's view of the report.
        for (String shown : new String[]{"98765432", "Site visit", "Bo Lund", "Valve replaced"}) {
            assertTrue(app.texts(), app.shows(shown));
        }
        // Going through send_pdf to report_view_pdf must start an ACTION_VIEW intent for the PDF.
        app.tap("#send_pdf");
        app.tap("#report_view_pdf");
        Intent view = app.started(Intent.ACTION_VIEW);
        assertEquals("application/pdf", view.getType());
        try (InputStream in = app.activity.getContentResolver().openInputStream(view.getData())) {
            String text = new PdfTextExtractor(new PdfReader(in)).getTextFromPage(1);
            assertTrue(text, text.contains("98765432"));
        }

        app.menu();
        app.tap(app.activity.getString(R.string.wn_ReportsBrowser));
        assertTrue(app.texts(), app.shows("GO_Remote_Site visit_Bo Lund"));
    }
}

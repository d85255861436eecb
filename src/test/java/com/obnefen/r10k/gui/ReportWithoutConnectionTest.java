/*
 * Fills the reporting screen with no pump connected, draws a signature, creates the report and
 * opens it as a PDF. The PDF is read back through the content resolver and its first page's text
 * searched for each typed value. NATIVE graphics mode on the class makes the app's drawing run on
 * Robolectric's native graphics.
 */
package com.obnefen.r10k.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

/** Job 40: with no pump connected, a report of the product the user types in, viewed as a PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportWithoutConnectionTest {

    @Test
    public void reportOfTypedProductOpensAsPdf() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.tap(app.activity.getString(R.string.general_ok));
        app.menu();
        app.tap(app.activity.getString(R.string.menu_subtitle_reporting));
        app.type("#product_number", "98765432");
        app.type("#serial_number", "0042");
        app.type("#edt_production_code", "2023-07");
        app.type("#report_title", "Site visit");
        app.type("#report_author", "Bo Lund");
        app.type("#report_comments", "Pump replaced");
        app.tap("#signature_btn");
        app.draw("#reportswizard_signature_view_wrapper");
        app.tap("#create_report_btn");
        // Lets the report creation finish before the send screen's buttons are tapped.
        app.idle();
        app.tap("#send_pdf");
        app.tap("#report_view_pdf");

        Intent view = app.started(Intent.ACTION_VIEW);
        assertEquals("application/pdf", view.getType());
        PdfReader pdf;
        // The stream is closed once PdfReader has read it; the reader keeps what it parsed for the
        // extraction below.
        try (InputStream in = app.activity.getContentResolver().openInputStream(view.getData())) {
            pdf = new PdfReader(in);
        }
        String text = new PdfTextExtractor(pdf).getTextFromPage(1);
        // Each typed field must appear on page 1; a value that is dropped or lands on a later page
        // fails with the page's text in the message.
        for (String shown : new String[]{"Site visit", "Bo Lund", "Pump replaced", "98765432", "0042", "2023-07"}) {
            assertTrue(shown + " in\n" + text, text.contains(shown));
        }
    }
}

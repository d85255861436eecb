/*
 * Two Robolectric tests connect a demo pump, fill in the reporting wizard and send the report by
 * e-mail. Each then takes the ACTION_SEND intent the app started and opens its EXTRA_STREAM
 * attachment as a PDF. It joins the text of every page so that each expected string can be
 * searched in the whole document. The first test's photo comes from picture(), a temporary PNG
 * that the driver hands over as the camera's shot.
 */
package com.obnefen.r10k.gui.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.InputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Job 39: a service report of the demo MAGNA3 with the user's texts, a photo from the camera and a signature; its PDF is
 * e-mailed and holds the texts, the pump's values (its setpoint, as Settings showed it) and the photo's page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServiceReportTest {

    @Test
    public void reportOfConnectedPumpIsMailedAsPdf() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.tap(app.activity.getString(R.string.general_ok));
        app.menu();
        app.tap(app.activity.getString(R.string.connect_demomode));
        app.pick("magna3");
        app.tap("#general_ok_button");
        app.wait(5000); // the start's own dongle request (five seconds after it starts) comes before the report
        app.connected();
        app.tap(app.activity.getString(R.string.wn_Settings)); // the user has seen the pump's setpoint before the report
        app.until(() -> app.shows("2 m"));
        app.back();
        app.menu();
        app.tap(app.activity.getString(R.string.menu_subtitle_reporting));
        app.wait(1000);
        app.type("#report_title", "Pump check");
        app.type("#report_author", "Ann Smith");
        app.type("#report_comments", "Bearing noise fixed");
        app.tap("#reportswizard_notes_camera");
        app.tap("#reporting_photo_1_button");
        app.tap("#reportswizard_picture_source_camera");
        app.tap(app.activity.getString(R.string.general_ok));
        app.allow();
        app.photo(picture());
        app.tap("#signature_btn");
        app.draw("#reportswizard_signature_view_wrapper");
        app.tap("#create_report_btn");
        app.idle();
        app.tap("#send_pdf");
        app.tap("#report_export_user_email");

        // started returns the intent the app launched for the given action. The equality check
        // then confirms it is the mail share that carries the PDF.
        Intent mail = app.started(Intent.ACTION_SEND);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        PdfReader pdf;
        // The PDF is parsed while the stream is open, and try-with-resources closes the stream
        // only after PdfReader has read it.
        try (InputStream in = app.activity.getContentResolver().openInputStream((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM))) {
            pdf = new PdfReader(in);
        }
        StringBuilder text = new StringBuilder();
        // PDF pages are numbered from 1, so the loop runs up to getNumberOfPages inclusive. The
        // newline after each page keeps the last word of one page from running into the first word
        // of the next.
        for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(pdf).getTextFromPage(page)).append('\n');
        }
        // These cover the user's three texts, the pump's model, product number and speed, the
        // photo's caption, and the setpoint line as Settings showed it. Each is searched across
        // all pages together, so it may appear on any page.
        for (String shown : new String[]{"Pump check", "Ann Smith", "Bearing noise fixed", "MAGNA3 25-80", "97924443", "2650 rpm", "Image 0", "Setpoint, Set setpoint 2 m"}) {
            // The failure message includes the whole extracted text, which shows what the PDF held
            // instead.
            assertTrue(shown + " in\n" + text, text.indexOf(shown) >= 0);
        }
    }

    @Test
    public void reportOfScala1NamesItsLoggedWarningAsAWarning() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.wait(5000);
        app.tap(app.activity.getString(R.string.general_ok));
        app.menu();
        app.tap(app.activity.getString(R.string.connect_demomode));
        app.pick("SCALA1");
        app.tap("#general_ok_button");
        app.connected();
        app.tap(app.activity.getString(R.string.caps_login_skip));
        app.tap(app.activity.getString(R.string.general_cancel));
        app.menu();
        app.tap(app.activity.getString(R.string.menu_subtitle_reporting));
        // Only a title and a signature are given here, so the assertion depends on the pump's
        // logged data rather than on the user's texts.
        app.type("#report_title", "Pump check");
        app.tap("#signature_btn");
        app.draw("#reportswizard_signature_view_wrapper");
        app.tap("#create_report_btn");
        app.idle();
        app.tap("#send_pdf");
        app.tap("#report_export_user_email");

        Intent mail = app.started(Intent.ACTION_SEND);
        PdfReader pdf;
        try (InputStream in = app.activity.getContentResolver().openInputStream((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM))) {
            pdf = new PdfReader(in);
        }
        StringBuilder text = new StringBuilder();
        for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
            text.append(new PdfTextExtractor(pdf).getTextFromPage(page)).append('\n');
        }
        // pump-2021-05-20-15-30-type-57-1-0-scala1.gfpss: warning 58 on 19 May
        assertTrue(text.toString(), text.indexOf("58:" + app.activity.getString(R.string.warningcode_058)) >= 0);
    }

    /** What the camera sees. */
    private static File picture() throws Exception {
        // A 96×72 bitmap filled with one opaque colour is enough for an image. PNG is lossless, so
        // the quality argument of 100 has no effect.
        Bitmap shot = Bitmap.createBitmap(96, 72, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xff3366cc);
        // createTempFile picks a new unique name on each call. The stream is closed before the
        // file is returned, so the PNG is complete when it is read.
        File picture = File.createTempFile("pump", ".png");
        try (OutputStream out = new FileOutputStream(picture)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return picture;
    }
}

package com.obnefen.r10k.reportv3;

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

import standin.server.StandInServers;

import java.io.InputStream;

/** Job 41: the report of the demo MIXIT is made by the cloud's report service and shown as its PDF. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MixitReportTest {

    @Test
    public void mixitReportComesAsPdfFromTheCloud() throws Exception {
        StandInServers.start();
        AppDriver app = AppDriver.start(null);
        app.tap(app.activity.getString(R.string.general_ok));
        app.menu();
        app.tap(app.activity.getString(R.string.connect_demomode));
        app.pick("MIXIT G4");
        app.tap("#general_ok_button");
        app.wait(6000); // the start's own dongle request (five seconds after it starts) comes before the report
        app.connected();
        app.menu();
        app.tap(app.activity.getString(R.string.menu_subtitle_reporting));
        app.wait(1000);
        app.type("#report_title", "Mixit check");
        app.type("#report_author", "Cy Berg");
        app.tap("#signature_btn");
        app.tap("#create_report_btn");

        Intent view = app.started(Intent.ACTION_VIEW);
        StringBuilder text = new StringBuilder();
        try (InputStream in = app.activity.getContentResolver().openInputStream(view.getData())) {
            PdfReader pdf = new PdfReader(in);
            for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
                text.append(new PdfTextExtractor(pdf).getTextFromPage(page)).append('\n');
            }
        }
        for (String shown : new String[]{"Mixit check", "Cy Berg", "MIXIT", "0001"}) {
            assertTrue(shown + " in\n" + text, text.indexOf(shown) >= 0);
        }
    }
}

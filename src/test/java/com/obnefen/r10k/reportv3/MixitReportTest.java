/*
 * Exercises three report paths of the MIXIT, with the app driven through AppDriver. First, a demo
 * MIXIT's report is created from the reporting menu, and the PDF handed to a viewer is read back
 * page by page for the entered title, author and pump texts. Second, a two-row list laid out by
 * hand is passed to MixitReportWidget.sendEmailWithReport, and every started activity is drained
 * to count choosers. Third, edited demo-pump bytes, read back into the app, must yield the
 * stop-bits row among the fieldbus rows under a German locale.
 */
package com.obnefen.r10k.reportv3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.obnefen.r10k.gui.assist.DemoPump;
import com.obnefen.r10k.gui.mixit.MixitDemo;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;
import com.obnefen.r10k.reportv3.model.RecyclerViewItems;
import com.obnefen.r10k.reportv3.model.ReportTextModel;
import com.soldarel.go.AppDriver;
import com.soldarel.go.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServers;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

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

        // started skips any other intents started before the viewer, and it throws if none comes
        // within its wait.
        Intent view = app.started(Intent.ACTION_VIEW);
        StringBuilder text = new StringBuilder();
        try (InputStream in = app.activity.getContentResolver().openInputStream(view.getData())) {
            PdfReader pdf = new PdfReader(in);
            // PdfReader numbers pages from 1, so the loop runs up to getNumberOfPages inclusive;
            // each page's text ends with a newline so that words of adjacent pages don't join.
            for (int page = 1; page <= pdf.getNumberOfPages(); page++) {
                text.append(new PdfTextExtractor(pdf).getTextFromPage(page)).append('\n');
            }
        }
        for (String shown : new String[]{"Mixit check", "Cy Berg", "MIXIT", "0001"}) {
            assertTrue(shown + " in\n" + text, text.indexOf(shown) >= 0);
        }
    }

    /** A report mailed as its picture (its rows drawn one below the other) opens the phone's chooser once, and no mail besides. */
    @Test
    public void reportMailedAsPictureOpensOneChooser() throws Exception {
        AppDriver app = AppDriver.start(null);
        app.tap(app.activity.getString(R.string.general_ok));
        // The list is never attached to a window, so it has no rows until the measure and layout
        // below; 480 by 800 matches the canvas size AppDriver draws its frames on.
        RecyclerView rows = new RecyclerView(app.activity);
        rows.setLayoutManager(new LinearLayoutManager(app.activity));
        rows.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("Mixit check " + position);
            }

            @Override
            public int getItemCount() {
                // Two rows, bound as "Mixit check 0" and "Mixit check 1".
                return 2;
            }
        });
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        new MixitReportWidget(app.context(), "Report generate", 100125, "Mixit check", false, new JSONObject(), "", "")
                .sendEmailWithReport(app.activity, rows, "Mixit check", false);

        app.settle();
        List<Intent> started = new ArrayList<>();
        // Every started activity is drained, not just the first, so a second chooser or a direct
        // mail would raise the count above one.
        for (Intent next; (next = Shadows.shadowOf(app.activity).getNextStartedActivity()) != null; ) {
            started.add(next);
        }
        assertEquals(String.valueOf(started), 1, started.size());
        assertEquals(Intent.ACTION_CHOOSER, started.get(0).getAction());
        // The intent the chooser wraps is a single ACTION_SEND, not ACTION_SEND_MULTIPLE.
        assertEquals(Intent.ACTION_SEND, ((Intent) started.get(0).getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
    }

    /**
     * A MIXIT set to take its setpoint from the bus, over Modbus RTU with no parity, on a phone in German: the report's
     * fieldbus rows give 2 stop bits, as the pump's own summary does.
     */
    @Test
    @Config(qualifiers = "de")
    public void modbusRtuWithNoParityReportsTwoStopBits() throws Exception {
        AppDriver app = MixitDemo.connect();
        DemoPump.state().setByte(new GeniValueAddress(2, 120), (byte) 2); // setpoint source: bus
        DemoPump.state().findClass10DataObject(96, 320).getObjectDataBytes()[0] = 1; // protocol Modbus RTU, parity 0: none
        // The edited bytes reach the app only once these uris are polled again; readFromPump first
        // waits for the app's own requests to end and tries up to three times.
        app.readFromPump(LdmUris.MIXIT_SETPOINT_SOURCE, LdmUris.MIXIT_SERIAL_COMM_CFG_PARENT);

        List<RecyclerViewItems> rows = new MixitReportJson().getDataList(app.context(), app.activity, MixitReportUriUtil.INSTANCE.getFieldBus(app.activity));
        // The label and the value both come from the string resources under the de qualifier, so
        // the row is matched in German; contains relies on ReportTextModel's equals.
        assertTrue(String.valueOf(rows), rows.contains(new ReportTextModel(app.activity.getString(R.string.wn_summary_stopbits), app.activity.getString(R.string.ov_2_stop_bits))));
    }
}

/*
 * Lists the reports saved in the local report database and opens the one tapped. On each show it
 * reads the reports and displays either a placeholder screen or a list whose rows give a display
 * name and a formatted date. A tap passes the row's item to openReport, which tries the stored
 * JSON first and then a PDF file on disk.
 */
package com.obnefen.azure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.CapsUIHelper;
import com.obnefen.cloud.CloudManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.report.MenuJSONReportView;
import com.obnefen.r10k.gui.report.ReportDataBaseHelper;
import com.obnefen.r10k.report.ReportsUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The report archive: every report saved in the local report database, read anew each time it is
 * shown. A report with its JSON opens in the report view; one that only has its PDF (a
 * downloaded report) opens in the PDF reader.
 */
public class ArchiveWidget extends GuiWidget {

    private static final String TAG = "ArchiveWidget";
    private final Context context;

    public ArchiveWidget(GuiContext gc, String name, int id, Context context) {
        super(gc, name, id);
        this.context = context;
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        // Clearing the default bar leaves the archive with no actions of its own.
        defBar.clear();
        return defBar;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        // The database is opened, read and closed on every show, so a report saved since the last
        // visit appears without a refresh.
        ReportDataBaseHelper reportDatabase = new ReportDataBaseHelper(context);
        reportDatabase.open();
        List<FinalReportList> reports = reportDatabase.getFinalReports(new ArrayList<>());
        reportDatabase.close();

        LayoutInflater inflater = LayoutInflater.from(rootLayout.getContext());
        // With no reports only the placeholder is drawn; no list or click handler is set up.
        if (reports.isEmpty()) {
            CapsUIHelper.displayMissingScreenIn(inflater, rootLayout, R.drawable.no_reports_files,
                    R.string.browse_reports_no_reports_title, R.string.browse_reports_no_reports_text);
            return;
        }
        // With rootLayout as parent the layout is attached to it and rootLayout is returned, so
        // the lookup below searches the whole root.
        View v = inflater.inflate(R.layout.reportsbrowserwidget_list, rootLayout);
        ListView list = v.findViewById(R.id.reportsbrowserwidget_list);
        list.setAdapter(new ArrayAdapter<FinalReportList>(rootLayout.getContext(), 0, reports) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only newly inflated rows hide their checkbox; recycled rows keep it hidden and
                // just get new text.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.reportsbrowserwidget_list_item, parent, false);
                    convertView.findViewById(R.id.list_item_checkbox).setVisibility(View.GONE);
                }
                FinalReportList item = getItem(position);
                ((TextView) convertView.findViewById(R.id.reportsbrowserwidget_item_reportname)).setText(displayName(item));
                ((TextView) convertView.findViewById(R.id.reportsbrowserwidget_item_reportdate)).setText(displayDate(item.getFileDate()));
                return convertView;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> openReport((FinalReportList) parent.getItemAtPosition(position)));
    }

    private static String displayName(FinalReportList item) {
        // A null file name is passed on as an empty string.
        String fileName = item.getFileName() == null ? "" : item.getFileName();
        return CloudManager.archiveFileName(item.getReports(), fileName);
    }

    /** As the report browser reads it: the stored date's first ten digits are epoch seconds (a report made here stores
     * milliseconds, a downloaded one the cloud's seconds); anything else is shown as it is. */
    private static String displayDate(String fileDate) {
        try {
            // Example: "1700000000123" keeps "1700000000", and multiplying by 1000 gives the
            // milliseconds Date takes; a string shorter than ten characters is parsed whole.
            return new SimpleDateFormat("MMM dd, yyyy hh:mm a", Locale.getDefault()).format(new Date(Long.parseLong(fileDate.substring(0, Math.min(fileDate.length(), 10))) * 1000));
        } catch (NumberFormatException | NullPointerException e) {
            return fileDate == null ? "" : fileDate;
        }
    }

    private void openReport(FinalReportList item) {
        String data = item.getReports() == null ? null : item.getReports().getData();
        // On success the method returns before any file lookup; invalid JSON is only logged, so
        // the PDF lookup still runs.
        if (data != null && !data.isEmpty()) {
            try {
                gc.enterGuiWidget(new MenuJSONReportView(gc, displayName(item), getId() + 1, new JSONObject(data)));
                return;
            } catch (JSONException e) {
                Log.e(TAG, "Report data is not JSON: " + e.getMessage());
            }
        }
        // a downloaded report, stored without its data, is where the report browser downloaded it
        File pdf = new File(data == null || data.isEmpty() ? gc.getFileManager().getCloudZipV2Dir() : gc.getFileManager().getReportV2Dir(), CloudManager.updateReportName(item.getFileName()) + ".pdf");
        // If no PDF exists, the tap does nothing.
        if (pdf.exists()) {
            ReportsUtil.showPdfInReader(gc, context.getResources(), pdf.getParent(), pdf.getName());
        }
    }

    @Override
    public boolean isDynamicName() {
        return true;
    }

    /**
     * One archived report: its file name, its date and the stored report.
     */
    public static class FinalReportList {
        private String fileName;
        private String fileDate;
        private Reports reports;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public String getFileDate() {
            return fileDate;
        }

        public void setFileDate(String fileDate) {
            this.fileDate = fileDate;
        }

        public Reports getReports() {
            return reports;
        }

        public void setReports(Reports reports) {
            this.reports = reports;
        }
    }
}

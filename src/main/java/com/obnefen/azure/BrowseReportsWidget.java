/*
 * Builds the report browser by merging rows from the local report database with the signed-in
 * user's cloud files, and lets the user open, turn into PDF or delete them. showAsRootWidget
 * creates the adapter over the finalReports and checkedItems lists and then calls reloadWidget.
 * reloadWidget fetches the cloud file list asynchronously and passes it, or an empty array, to
 * showReports. showReports rebuilds finalReports in place, and refreshView redraws either the list
 * or an empty-state screen. Both lists are filled and emptied, never replaced, because the adapter
 * holds the same instances.
 */
package com.obnefen.azure;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.soldarel.go.R;
import com.obnefen.caps.CapsUIHelper;
import com.obnefen.cloud.CloudManager;
import com.obnefen.cloud.CloudUtils;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.report.MenuJSONReportView;
import com.obnefen.r10k.gui.report.ReportDataBaseHelper;
import com.obnefen.r10k.report.ReportsUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The report browser: the reports of the local report database together with, for a signed-in
 * user, the report files stored in the cloud. Each report is "local", "cloud" or "both"; the rows
 * (BrowseReportsAdapter) upload, download and delete them. The delete action switches the rows'
 * delete buttons on and off, or deletes the checked reports.
 */
public class BrowseReportsWidget extends GuiWidget {

    private static final String TAG = "BrowseReportsWidget";
    /** Whether the rows show their delete button; shared by all instances and the adapter. */
    private static boolean deleteButtonClick = false;

    /**
     * Used for the sign-in state, the report database and resources; the adapter gets the root
     * layout's context instead.
     */
    private final Context context;
    /**
     * May be null; it is only used to end the session when the cloud answers 401.
     */
    private final AzureLoginProcess azureLoginProcess;
    /**
     * The same list instance is handed to the adapter, so it is cleared and refilled rather than
     * reassigned.
     */
    private final List<FinalReportList> finalReports = new ArrayList<>();
    /**
     * Handed to the adapter in showAsRootWidget; when it is non-empty, the delete action deletes
     * the checked rows instead of toggling delete mode.
     */
    private final List<FinalReportList> checkedItems = new ArrayList<>();
    /**
     * Null until showAsRootWidget runs, and refreshView does nothing while it is null.
     */
    private BrowseReportsAdapter adapter;
    private ViewGroup root;

    public BrowseReportsWidget(GuiContext gc, String name, int id, Context context, AzureLoginProcess azureLoginProcess) {
        super(gc, name, id);
        this.context = context;
        this.azureLoginProcess = azureLoginProcess;
    }

    public static boolean isDeleteButtonClick() {
        return deleteButtonClick;
    }

    /** The signed-in user's token, as stored at sign-in; "" when nobody is signed in. */
    public static String getToken() {
        // Read from preferences on each call, so a token stored after sign-in is used by the next
        // reloadWidget.
        return R10KApplication.getSharedPreferencesSingleton().getString("token", "");
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        // Drops the default items, so delete is the only action shown.
        defBar.clear();
        defBar.addItem(R10kActionBar.ActionType.DELETE, 1, () -> {
            if (!checkedItems.isEmpty()) {
                deleteFilesDialog(checkedItems);
            } else {
                // With nothing checked, the action toggles delete mode; refreshView redraws the
                // rows and the action bar so the change shows at once.
                deleteButtonClick = !deleteButtonClick;
                refreshView();
            }
        });
        return defBar;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        root = rootLayout;
        // The adapter must exist before reloadWidget, because refreshView returns early without
        // it.
        adapter = new BrowseReportsAdapter(rootLayout.getContext(), finalReports, gc, this);
        adapter.setCheckedItemList(checkedItems);
        adapter.setOnClickCallback(this::openReport);
        // Each check change updates the action bar, since the delete action's effect depends on
        // whether anything is checked.
        adapter.setCheckedChangeCallback(item -> gc.updateActionBar());
        reloadWidget();
    }

    /** Reads the reports again: the local ones, and the cloud's for a signed-in user. */
    public void reloadWidget() {
        // Without sign-in or a connection, only the local reports are shown, through an empty
        // cloud array.
        if (AuthStateManager.getInstance(context).getCurrent().isAuthorized() && CloudUtils.isConnectingToInternet()) {
            // The GUI stays disabled until one of the two callbacks re-enables it.
            gc.setDisableEntireGui(true);
            CloudManager.getFunctionalPackageCloudApi(getToken()).getUserFiles().enqueue(new Callback<JsonArray>() {
                @Override
                public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
                    gc.setDisableEntireGui(false);
                    // An expired sign-in ends the session on this device.
                    if (response.code() == 401 && azureLoginProcess != null) {
                        azureLoginProcess.endAzureSession();
                    }
                    // Any unsuccessful answer, including the 401 above, or an empty body still
                    // shows the local reports.
                    showReports(response.isSuccessful() && response.body() != null ? response.body() : new JsonArray());
                }

                @Override
                public void onFailure(Call<JsonArray> call, Throwable t) {
                    gc.setDisableEntireGui(false);
                    Log.e(TAG, "Cloud reports: " + t.getMessage());
                    showReports(new JsonArray());
                }
            });
        } else {
            showReports(new JsonArray());
        }
    }

    private void showReports(JsonArray cloudFiles) {
        // report id -> file id of every report stored in the cloud
        Map<String, String> cloudIds = new HashMap<>();
        for (JsonElement element : cloudFiles) {
            JsonObject file = element.getAsJsonObject();
            // Entries missing either key are ignored; if a reportID appears twice, the later
            // filename wins because of the HashMap put.
            if (file.has("reportID") && file.has("filename")) {
                cloudIds.put(file.get("reportID").getAsString(), file.get("filename").getAsString());
            }
        }
        // Clearing also drops any checked selection, so a reload always starts with nothing
        // checked.
        clearFinalReports();
        ReportDataBaseHelper reportDatabase = new ReportDataBaseHelper(context);
        reportDatabase.open();
        ArrayList<FinalReportList> local = reportDatabase.getFinalBrowseReports(new ArrayList<>(), cloudIds);
        reportDatabase.close();
        // Collects the local ids so the cloud pass below skips reports already shown as local
        // rows.
        Set<String> localIds = new HashSet<>();
        for (FinalReportList item : local) {
            localIds.add(item.getReportId());
            item.setFile(localPdf(item.getReports().getReportName()));
            // A downloaded report is kept without its data.
            item.setDownloaded(item.getReports().getData() == null || item.getReports().getData().isEmpty());
            finalReports.add(item);
        }
        // Second pass: adds one "cloud" row for each cloud file with no local report.
        for (JsonElement element : cloudFiles) {
            JsonObject file = element.getAsJsonObject();
            if (!file.has("reportID") || !file.has("filename") || localIds.contains(file.get("reportID").getAsString())) {
                continue;
            }
            String fileName = file.get("filename").getAsString();
            FinalReportList item = new FinalReportList();
            Reports reports = new Reports();
            reports.setReportid(file.get("reportID").getAsString());
            item.setReports(reports);
            item.setReportId(reports.getReportid());
            // Example: "pump report.pdf" becomes "pump report"; "pump.PDF" is kept whole, because
            // endsWith is case-sensitive.
            item.setFileName(fileName.endsWith(".pdf") ? fileName.substring(0, fileName.length() - 4) : fileName);
            item.setFileCreatedDate(file.has("dateCreated") ? file.get("dateCreated").getAsString() : "");
            // fileId keeps the full cloud file name, extension included.
            item.setFileId(fileName);
            item.setSynced("cloud");
            // These rows have no data and no file, so openReport does nothing for them.
            finalReports.add(item);
        }
        refreshView();
    }

    /** The report's PDF in the report directory, or null when there is none. */
    private File localPdf(String reportName) {
        if (reportName == null) {
            return null;
        }
        File pdf = new File(gc.getFileManager().getReportV2Dir(), CloudManager.updateReportName(reportName) + ".pdf");
        return pdf.exists() ? pdf : null;
    }

    public void refreshView() {
        if (root == null || adapter == null) {
            return;
        }
        // Each refresh rebuilds the whole view from scratch, switching between the empty-state
        // screen and the list.
        root.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(root.getContext());
        if (finalReports.isEmpty()) {
            CapsUIHelper.displayMissingScreenIn(inflater, root, R.drawable.no_reports_files,
                    R.string.browse_reports_no_reports_title, R.string.browse_reports_no_reports_text);
        } else {
            // With a root given, inflate attaches the layout and returns root, so the list is
            // looked up under root.
            View v = inflater.inflate(R.layout.reportsbrowserwidget_list, root);
            ListView list = v.findViewById(R.id.reportsbrowserwidget_list);
            list.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        gc.updateActionBar();
    }

    public void clearFinalReports() {
        finalReports.clear();
        checkedItems.clear();
    }

    /** Opens a report: from its JSON in the report view, else its PDF in the reader. */
    private void openReport(FinalReportList item) {
        // Rows built from cloud files always have reports set; the null check covers rows with no
        // reports object.
        String data = item.getReports() == null ? null : item.getReports().getData();
        if (data != null && !data.isEmpty()) {
            try {
                // The report view gets the next widget id. Unparsable JSON is logged and falls
                // through to the PDF below.
                gc.enterGuiWidget(new MenuJSONReportView(gc, item.getFileName(), getId() + 1, new JSONObject(data)));
                return;
            } catch (JSONException e) {
                Log.e(TAG, "Report data is not JSON: " + e.getMessage());
            }
        }
        if (item.getFile() != null) {
            ReportsUtil.showPdfInReader(gc, context.getResources(), item.getFile().getParent(), item.getFile().getName());
        }
    }

    /**
     * Makes the report's PDF from its stored JSON, in the report directory, and returns its path
     * (null when the report has no readable JSON or the PDF could not be made).
     */
    public String savePdfFile(FinalReportList item) {
        try {
            // Any failure, such as missing reports or data or a generator error, is logged and
            // yields null.
            String fileName = gc.constructReportV2WithoutConnect(new JSONObject(item.getReports().getData())).generateV2WithoutConnect();
            // A null file name from the generator means no PDF was made; otherwise its path in the
            // report directory is returned.
            return fileName == null ? null : new File(gc.getFileManager().getReportV2Dir(), fileName).getAbsolutePath();
        } catch (JSONException | RuntimeException e) {
            Log.e(TAG, "PDF of " + item.getFileName() + ": " + e.getMessage());
            return null;
        }
    }

    public void deleteFilesDialog(final List<FinalReportList> items) {
        final R10kDialog dialog = gc.createDialog();
        dialog.setText(R.string.actionbar_delete_files_question);
        dialog.setTitle(R.string.Warning);
        dialog.setNoListener(() -> {
        });
        // Only the yes answer deletes anything; the no listener is empty, so the checked rows stay
        // checked.
        dialog.setYesListener(() -> deleteLocalFiles(items));
        dialog.show();
    }

    /** Removes the reports from the report database, their PDFs and their rows. */
    public void deleteLocalFiles(List<FinalReportList> items) {
        // Iterating a copy lets items be finalReports itself without a
        // ConcurrentModificationException from the remove below.
        for (FinalReportList item : new ArrayList<>(items)) {
            // The database is opened and closed for each row, and rows without an id skip the
            // database step. Only the local database row and PDF are removed; the cloud file is
            // not touched here.
            if (item.getReportId() != null && !item.getReportId().isEmpty()) {
                ReportDataBaseHelper reportDatabase = new ReportDataBaseHelper(context);
                reportDatabase.open();
                reportDatabase.deletedRow(item.getReportId());
                reportDatabase.close();
            }
            // A PDF that cannot be deleted is only logged; its row is still removed from the list.
            if (item.getFile() != null && !item.getFile().delete()) {
                Log.e(TAG, "Could not delete " + item.getFile());
            }
            finalReports.remove(item);
        }
        // Empties the caller's list as well; when it is checkedItems, the clear on the next line
        // repeats the work.
        items.clear();
        checkedItems.clear();
        refreshView();
    }

    @Override
    public boolean skipWidgetOnReturn() {
        return true;
    }

    /**
     * One row of the browser: a report with its file name, dates, ids in the report database and
     * the cloud, where it is kept ("local", "cloud" or "both") and its PDF when there is one.
     */
    public static class FinalReportList {
        private String fileName;
        private String fileDate;
        private String fileCreatedDate;
        private Reports reports;
        private String reportId;
        /**
         * Set to "cloud" by showReports for cloud-only rows; the local rows arrive from the
         * database helper already carrying their value.
         */
        private String synced;
        /**
         * The cloud file name including its extension; for local rows it comes from the database
         * helper.
         */
        private String fileId;
        /**
         * True when the report's data is null or empty, as set by showReports.
         */
        private boolean downloaded;
        /**
         * Null when the report has no PDF on disk; openReport and deleteLocalFiles test it before
         * use.
         */
        private File file;

        public String getFileName() {
            return fileName;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setFileDate(String fileDate) {
            this.fileDate = fileDate;
        }

        public String getFileCreatedDate() {
            return fileCreatedDate;
        }

        public void setFileCreatedDate(String fileCreatedDate) {
            this.fileCreatedDate = fileCreatedDate;
        }

        public Reports getReports() {
            return reports;
        }

        public void setReports(Reports reports) {
            this.reports = reports;
        }

        public String getReportId() {
            return reportId;
        }

        public void setReportId(String reportId) {
            this.reportId = reportId;
        }

        public String getSynced() {
            return synced;
        }

        public void setSynced(String synced) {
            this.synced = synced;
        }

        public String getFileId() {
            return fileId;
        }

        public void setFileId(String fileId) {
            this.fileId = fileId;
        }

        public boolean isDownloaded() {
            return downloaded;
        }

        public void setDownloaded(boolean downloaded) {
            this.downloaded = downloaded;
        }

        public File getFile() {
            return file;
        }

        public void setFile(File file) {
            this.file = file;
        }
    }
}

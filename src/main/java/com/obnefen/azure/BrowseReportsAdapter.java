/*
 * Binds report entries to list rows and runs the cloud upload, delete and download requests
 * started from those rows. getView fills a recycled row through a ViewHolder, shows a sync icon
 * only when the user is authorized, and wires the status, delete, row and checkbox clicks. Each
 * network action creates a JsonTask whose key picks one of three request paths in doInBackground
 * and the matching follow-up in onPostExecute on the UI thread. The adapter shares its
 * checkedItems list with the owning BrowseReportsWidget, and the reportId field carries the
 * clicked report's id from onListItemClick into the retrieve task.
 */
package com.obnefen.azure;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.soldarel.go.R;
import com.garrilio.bold.boldchat.visitor.api.internal.Base64;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.archive.EditProfileWidget;
import com.obnefen.asynctask.AsyncTask;
import com.obnefen.caps.gui.OnListItemClicked;
import com.obnefen.cloud.CloudManager;
import com.obnefen.cloud.CloudUtils;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10KPreferences;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.gui.report.ReportDataBaseHelper;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class BrowseReportsAdapter extends ArrayAdapter<BrowseReportsWidget.FinalReportList> {
    private final Context context;
    private final GuiContext gc;
    /**
     * Set by onListItemClick just before a retrieve task starts; retrieveConnection and
     * onRetrievePostExecute later copy it onto the downloaded item, so it holds the id of the most
     * recently clicked row.
     */
    private String reportId;
    private static final String APPLICATION_PDF = "application/pdf";
    private static final String STORE = "store";
    private static final String RETRIEVE = "retrieve";
    private static final String DELETE = "delete";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String TAG = "BrowseReportsAdapter";
    /**
     * Selection list changed by the checkbox listener and by the delete paths; it starts as the
     * same list object passed in as Report and is replaced when the widget calls
     * setCheckedItemList.
     */
    private List<BrowseReportsWidget.FinalReportList> checkedItems;
    /**
     * Uptime in milliseconds of the last accepted row click; starting at zero lets the first click
     * pass the two-second gate in onListItemClick.
     */
    private long lastClickAt = 0;
    private OnListItemClicked<BrowseReportsWidget.FinalReportList> checkedChangeCallback;
    private OnListItemClicked<BrowseReportsWidget.FinalReportList> onClickCallback;
    private final GuiWidget gw;

    public BrowseReportsAdapter(Context context, List<BrowseReportsWidget.FinalReportList> Report, GuiContext gc, GuiWidget gw) {
        super(context, 0, Report);
        this.checkedItems = Report;
        this.context = context;
        this.gc = gc;
        this.gw = gw;
    }

    public void setCheckedItemList(List<BrowseReportsWidget.FinalReportList> checkedItems) {
        this.checkedItems = checkedItems;
    }

    /**
     * Reuses convertView when the list recycles a row, so every visibility, text and listener is
     * set again here for the current position rather than only on inflation. Rows for authorized
     * users go through prepareLoggedInReport; otherwise the status button is hidden. The delete
     * button follows the widget's static delete-mode flag, and the status button starts an upload
     * only when the item's synced value is "local" in any letter case.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BrowseReportsWidget.FinalReportList currentItem = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.browser_report_listitem, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.reportStatus = convertView.findViewById(R.id.reportStatus);
            viewHolder.deleteReport = convertView.findViewById(R.id.deleteReport);
            viewHolder.name = convertView.findViewById(R.id.reportsbrowserwidget_item_reportname);
            viewHolder.date = convertView.findViewById(R.id.reportsbrowserwidget_item_reportdate);
            viewHolder.checkBox = convertView.findViewById(R.id.list_item_checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (AuthStateManager.getInstance(context).getCurrent().isAuthorized()) {
            prepareLoggedInReport(viewHolder, currentItem);
        } else {
            viewHolder.reportStatus.setVisibility(View.GONE);
        }

        if (BrowseReportsWidget.isDeleteButtonClick()) {
            viewHolder.deleteReport.setVisibility(View.VISIBLE);
        } else {
            viewHolder.deleteReport.setVisibility(View.GONE);
        }

        viewHolder.reportStatus.setOnClickListener(v -> {
            if (currentItem.getSynced().equalsIgnoreCase("local")) {
                new JsonTask(BrowseReportsWidget.getToken(), "/users/me/files/store", "POST", STORE, position).execute();
            }
        });
        viewHolder.deleteReport.setOnClickListener(v -> onClickDeleteReport(position));
        // The tag is the position offset by 1000; position 3 gives 1003.
        viewHolder.checkBox.setTag(1000 + position);
        viewHolder.name.setText(CloudManager.generateFilenameWithoutDate(currentItem.getReports(), currentItem.getFileName()));
        viewHolder.date.setText(getReportDate(currentItem));
        convertView.setOnClickListener(v -> onListItemClick(currentItem, position));
        CompoundButton.OnCheckedChangeListener listener = (buttonView, isChecked) -> onCheckedChange(viewHolder, currentItem);

        // Detaching the listener first keeps the setChecked call below from firing
        // onCheckedChange, which would otherwise add or remove the item in checkedItems while only
        // restoring the recycled row's state.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(checkedItems.contains(currentItem));
        viewHolder.checkBox.setOnCheckedChangeListener(listener);

        return convertView;
    }

    /**
     * Treats the first ten characters of the created-date string as Unix seconds and scales them
     * to milliseconds: "1700000000123" gives 1700000000, then 1700000000000 ms, formatted in the
     * device locale. Strings shorter than ten characters show "-"; a non-numeric prefix makes
     * Long.parseLong throw.
     */
    private String getReportDate(BrowseReportsWidget.FinalReportList currentItem) {
        if (currentItem.getFileCreatedDate().length() >= 10) {
            String timeStampFormat = currentItem.getFileCreatedDate().substring(0, Math.min(currentItem.getFileCreatedDate().length(), 10));
            Date date = new Date(Long.parseLong(timeStampFormat) * 1000);
            String formattedTime = "MMM dd, yyyy hh:mm a";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(formattedTime, Locale.getDefault());
            return simpleDateFormat.format(date);
        } else {
            return "-";
        }
    }

    /**
     * Picks the status icon from the synced value: "both" shows the cloud icon centered, "cloud"
     * the download icon, and any other value the upload icon. A downloaded item shows the cloud
     * icon whatever its synced value, because that check runs last. Rotation and scale type are
     * reset first since a recycled row may carry the previous item's settings. The tracker events
     * here are sent each time a row is bound.
     */
    private void prepareLoggedInReport(ViewHolder viewHolder, BrowseReportsWidget.FinalReportList currentItem) {
        boolean isMixitReports = isMixitOfflineReport(currentItem.getReports());
        viewHolder.deleteReport.setVisibility(View.GONE);
        // Reports recognised by isMixitOfflineReport get no status button.
        if (!isMixitReports) {
            viewHolder.reportStatus.setVisibility(View.VISIBLE);
            viewHolder.reportStatus.setRotation(0);
            viewHolder.reportStatus.setScaleType(ImageView.ScaleType.FIT_START);
            if (currentItem.getSynced().equalsIgnoreCase("both")) {
                viewHolder.reportStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.report_cloud));
                viewHolder.reportStatus.setScaleType(ImageView.ScaleType.CENTER);
            } else if (currentItem.getSynced().equalsIgnoreCase("cloud")) {
                TrackerUtils.getTrackerInstance().trackEvent("downloadCloudReportClicked");
                viewHolder.reportStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_toolbar_downloadicon_noupdate));
            } else {
                TrackerUtils.getTrackerInstance().trackEvent("uploadLocalReportClicked");
                viewHolder.reportStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.menu_toolbar_uploadicon));
            }
            if (currentItem.isDownloaded()) {
                viewHolder.reportStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.report_cloud));
                viewHolder.reportStatus.setScaleType(ImageView.ScaleType.CENTER);
            }
        } else {
            viewHolder.reportStatus.setVisibility(View.GONE);
        }
    }

    /**
     * A non-blank file id leads to a confirmation dialog and then a DELETE request with the id
     * URL-encoded into the filename query. An empty or whitespace-only id skips the network and
     * hands the row to deleteFile.
     */
    private void onClickDeleteReport(int position) {
        if (getItem(position).getFileId().trim().length() > 0) {
            TrackerUtils.getTrackerInstance().trackEvent("deleteCloudReportClicked");
            R10kDialog dialog = gc.createDialog();
            dialog.setText(R.string.actionbar_delete_files_question);
            dialog.setTitle(R.string.Warning);
            dialog.setNoListener(() -> {
            });
            // The request is sent only from the Yes button; the No listener does nothing.
            dialog.setYesListener(() -> {
                Log.e(TAG, "ReportId == " + getItem(position).getReportId() + "/// FileId == " + getItem(position).getFileId());
                new JsonTask(BrowseReportsWidget.getToken(), "/users/me/files/delete?filename=" + Uri.encode(getItem(position).getFileId()), "DELETE", DELETE, position).execute();

            });
            dialog.show();

        } else {
            deleteFile(position);
        }
    }

    /**
     * Looks the report up by id in the local database. A stored report goes straight to
     * onClickCallback. An unknown one is first fetched with a GET retrieve request, whose
     * completion opens the PDF and then calls the same callback. The helper is closed right after
     * the lookup.
     */
    private void onListItemClick(BrowseReportsWidget.FinalReportList currentItem, int position) {
        reportId = getItem(position).getReportId();
        ReportDataBaseHelper reportDataBaseHelper = new ReportDataBaseHelper(context);
        reportDataBaseHelper.open();
        boolean reportExist = reportDataBaseHelper.isReportExist(reportId);
        reportDataBaseHelper.close();
        if (reportExist) {
            // Ignore repeated clicks within two seconds
            if (Math.abs(SystemClock.uptimeMillis() - lastClickAt) > 2000) {
                lastClickAt = SystemClock.uptimeMillis();
                if (onClickCallback != null)
                    onClickCallback.onItemClicked(currentItem);
            }
        } else {
            // reportId was stored above before this task starts, because the background retrieve
            // reads that field.
            new JsonTask(BrowseReportsWidget.getToken(), "/users/me/files/retrieve?filename=" + Uri.encode(getItem(position).getFileId()), "GET", RETRIEVE, position).execute();

        }
    }

    /**
     * Adds only when the box is checked and the item is not yet in the list, which keeps
     * duplicates out; every other case calls remove, which does nothing when the item is absent.
     * The callback runs after the list is updated, so the listener sees the new selection.
     */
    private void onCheckedChange(ViewHolder viewHolder, BrowseReportsWidget.FinalReportList currentItem) {
        if (viewHolder.checkBox.isChecked() && !checkedItems.contains(currentItem)) {
            checkedItems.add(currentItem);
        } else {
            checkedItems.remove(currentItem);
        }

        if (checkedChangeCallback != null) {
            checkedChangeCallback.onItemClicked(currentItem);
        }
    }

    /**
     * Returns true only for a report whose data string parses as a JSON object with a "dataGroups"
     * key. A null report or data, the literal "pdfReport" in any case, or text that is not a JSON
     * object all give false; the parse error is printed first.
     */
    private boolean isMixitOfflineReport(Reports currentReport) {

        if (currentReport != null && currentReport.getData() != null) {
            if (currentReport.getData().equalsIgnoreCase("pdfReport")) {
                return false;
            }
            try {
                JSONObject obj = new JSONObject(currentReport.getData());
                return obj.has("dataGroups");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Visits every child depth-first before trying to remove the directory itself, as File.delete
     * succeeds on a directory only when it is empty.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
            if (fileOrDirectory.delete()) {
                Log.d(TAG, "Success");
            }
        }
    }

    public void setCheckedChangeCallback(OnListItemClicked<BrowseReportsWidget.FinalReportList> callback) {
        checkedChangeCallback = callback;
    }

    public void setOnClickCallback(OnListItemClicked<BrowseReportsWidget.FinalReportList> callback) {
        onClickCallback = callback;
    }

    /**
     * Replaces the whole selection with just this row before asking the widget to confirm, so rows
     * checked earlier are dropped from checkedItems.
     */
    private void deleteFile(int position) {
        BrowseReportsWidget cloudReportsWidget = ((BrowseReportsWidget) gw);
        checkedItems.clear();
        checkedItems.add(getItem(position));
        cloudReportsWidget.deleteFilesDialog(checkedItems);
    }

    /**
     * Caches a row's child views in the row's tag so getView looks them up only once per inflated
     * row.
     */
    protected class ViewHolder {
        protected ImageButton reportStatus;
        protected ImageButton deleteReport;
        protected TextView name;
        protected TextView date;
        protected CheckBox checkBox;
    }

    /**
     * Runs one cloud request off the UI thread, choosing store, delete or retrieve by whether key
     * contains the matching constant. It reports the outcome through the isUploaded, isDeleted and
     * isRetrieved flags, which onPostExecute reads. position is resolved through getItem both in
     * the background and at completion. The progress dialog shown in onPreExecute is dismissed in
     * onPostExecute.
     */
    public class JsonTask extends AsyncTask<String, String, String> {
        private final String tokenValue;
        private final String endPoint;
        private final String requestType;
        private final String key;
        ProgressDialog pd;
        private final int position;
        private boolean isUploaded;
        private boolean isDeleted;
        private boolean isRetrieved;

        public JsonTask(String token, String endPoint, String requestType, String key, int position) {
            tokenValue = token;
            this.endPoint = endPoint;
            this.requestType = requestType;
            this.key = key;
            this.position = position;
            // isRetrieved is not set here, but like every boolean field it starts false.
            isUploaded = false;
            isDeleted = false;

        }

        /**
         * Shows the spinner dialog, then applies the transparent background and the progress_bar
         * layout after show().
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(gc.getContext());
            pd.show();
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(0));
            pd.setContentView(R.layout.progress_bar);
        }

        /**
         * Builds the URL from the configured host and the endpoint, adds headers, then dispatches
         * on key. The T environment branch sends fixed header values and no Authorization header.
         * The other branch sends the bearer token and the key from CloudUtils, leaving out
         * X-ApiKey when that key is null. A null APIKey skips all three request paths. Any
         * exception is only logged, so the method always returns null and a failure shows up as
         * flags left false.
         */
        @Override
        protected String doInBackground(String... params) {
            try {
                URL url = new URL(CloudUtils.getHOSTURL() + endPoint);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();

                String APIKey;
                if (R10KPreferences.isTEnvironment()) {
                    APIKey = "YOUR_T_ENV_API_KEY";
                    conn.setRequestProperty("x-api-key", "YOUR_T_ENV_X_API_KEY");
                    conn.setRequestProperty("x-deviceid", "123");
                    conn.setRequestProperty("X-AppVersion", "2.13.1");
                    conn.setRequestProperty("X-ApiKey", "YOUR_T_ENV_API_KEY");
                    conn.setRequestProperty("x-ApplicationId", CloudUtils.getApplicationId());
                } else {
                    APIKey = CloudUtils.getInstance().getAPIKey();
                    conn.setRequestProperty("X-AppName", "goremote");
                    conn.setRequestProperty("Authorization", "Bearer " + tokenValue);
                    if (APIKey != null) {
                        conn.setRequestProperty("X-ApiKey", APIKey);
                    }
                }
                // setRequestProperty replaces an earlier value for the same header, so this
                // X-AppVersion overrides the one set in the T environment branch.
                conn.setRequestProperty("X-AppVersion", R10KApplication.appversion);
                conn.setRequestProperty("X-ClientId", CloudUtils.getClientID());
                BrowseReportsWidget.FinalReportList currentItem = getItem(position);
                if (APIKey != null && key.contains(STORE)) {
                    storeConnection(conn, currentItem);
                } else if (APIKey != null && key.contains(DELETE)) {
                    deleteConnection(conn);
                } else if (APIKey != null && key.contains(RETRIEVE)) {
                    retrieveConnection(conn, currentItem);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            try {
                if (key.contains(STORE)) {
                    onStorePostExecute();
                } else if (key.contains(DELETE) && isDeleted) {
                    onDeletePostExecute();
                } else if (key.contains(RETRIEVE) && isRetrieved) {
                    onRetrievePostExecute();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            if (pd.isShowing()) {
                pd.dismiss();
            }


        }

        /**
         * Sends the report as a JSON body with the PDF base64-encoded in "contents". An item with
         * a file reads the existing PDF from the report directory under its updated name;
         * otherwise the widget writes a PDF first and the returned path is encoded. dateCreated
         * uses the same first-ten-character cut as getReportDate. A JSONException skips only the
         * remaining fields, and the partly built object is still sent.
         */
        private void storeConnection(HttpURLConnection conn, BrowseReportsWidget.FinalReportList currentItem) throws IOException {
            conn.setRequestProperty(CONTENT_TYPE, "application/json");
            conn.setRequestMethod(requestType);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.connect();
            JSONObject storeJsonObject = new JSONObject();
            String reportName = currentItem.getReports().getReportName();
            try {
                if (currentItem.getFile() != null) {
                    storeJsonObject.put("filename", reportName + ".pdf");
                    storeJsonObject.put("contents", encodeFileToBase64Binary(gc.getFileManager().getReportV2Dir().getAbsolutePath() + "/" + CloudManager.updateReportName(reportName) + ".pdf"));
                } else {
                    storeJsonObject.put("filename", reportName + ".pdf");
                    storeJsonObject.put("contents", encodeFileToBase64Binary(((BrowseReportsWidget) gw).savePdfFile(currentItem)));
                }
                storeJsonObject.put("reportID", currentItem.getReports().getReportid());
                storeJsonObject.put("dateCreated", currentItem.getFileCreatedDate().substring(0, Math.min(currentItem.getFileCreatedDate().length(), 10)));
                storeJsonObject.put("filepath", "");
                storeJsonObject.put("contentType", APPLICATION_PDF);
            } catch (JSONException e) {
                Log.e("Json error", "Json exception --> store == " + e.getMessage());
            }
            // The body is written as UTF-8 bytes and the stream is closed before getResponseCode,
            // which waits for the server reply.
            OutputStream os = conn.getOutputStream();
            byte[] input = storeJsonObject.toString().getBytes(StandardCharsets.UTF_8);
            os.write(input, 0, input.length);
            os.close();
            // Only status 200 counts as success and marks the item synced "both" in memory. Other
            // codes go to unAuthorizedAccess, which acts only on 401.
            if (conn.getResponseCode() == 200) {
                TrackerUtils.getTrackerInstance().trackEvent("downloadCloudReportClicked");
                isUploaded = true;
                currentItem.setSynced("both");
            } else {
                unAuthorizedAccess(conn);
            }
        }

        /**
         * Issues the DELETE with no body; only status 200 sets isDeleted, which gates
         * onDeletePostExecute.
         */
        private void deleteConnection(HttpURLConnection conn) throws IOException {
            conn.setRequestMethod(requestType);
            conn.setDoInput(true);
            conn.connect();
            if (conn.getResponseCode() == 200) {
                isDeleted = true;
            } else {
                unAuthorizedAccess(conn);
            }
        }

        /**
         * Content-Type follows whether the item has a file: PDF when it does, zip otherwise. On
         * status 200 the item takes the clicked reportId and synced "both", and the cloud download
         * folder is created if missing. The response body is saved there as the updated file name
         * plus ".pdf", the same path onRetrievePostExecute opens. The item is then recorded in the
         * local database, so a later click finds it and goes straight to onClickCallback.
         */
        private void retrieveConnection(HttpURLConnection conn, BrowseReportsWidget.FinalReportList currentItem) throws IOException {
            if (currentItem.getFile() != null) {
                conn.setRequestProperty(CONTENT_TYPE, APPLICATION_PDF);
            } else {
                conn.setRequestProperty(CONTENT_TYPE, "application/zip");
            }
            conn.setRequestMethod(requestType);
            conn.setDoInput(true);
            conn.connect();
            if (conn.getResponseCode() == 200) {
                currentItem.setReportId(reportId);
                currentItem.setSynced("both");
                File cloudZipDir = gc.getFileManager().getCloudZipV2Dir();

                if (!cloudZipDir.exists()) {
                    cloudZipDir.mkdirs();
                }
                downloadFileContent(conn, new File(cloudZipDir, CloudManager.updateReportName(currentItem.getFileName()) + ".pdf"));
                isRetrieved = true;
                if (currentItem != null) {
                    saveDownloadedReportDataInDb(currentItem.getReportId(), currentItem.getFileCreatedDate(), currentItem.getSynced(), currentItem.getFileName());
                }
            } else {
                unAuthorizedAccess(conn);
            }
        }

        /**
         * Inserts a row holding only the report id, date, sync status and file name; the five
         * leading columns get empty strings.
         */
        private void saveDownloadedReportDataInDb(String reportId, String reportDate, String syncedStatus, String fileId) {
            ReportDataBaseHelper reportDataBaseHelper = new ReportDataBaseHelper(context);
            reportDataBaseHelper.open();
            reportDataBaseHelper.insertRow("", "", "", "", "", reportId, reportDate, syncedStatus, fileId);
            reportDataBaseHelper.close();
        }


        /**
         * Removes the temporary cloud download and resources folders after every store attempt. On
         * success the database marks the report "cloud" and the widget reloads;
         * notifyDataSetChanged redraws the rows in every case.
         */
        private void onStorePostExecute() {
            deleteRecursive(new File(gc.getFileManager().getCloudZipV2Dir().getAbsolutePath()));
            deleteRecursive(new File(gc.getFileManager().getCloudZipResources().getAbsolutePath()));

            if (isUploaded) {
                TrackerUtils.getTrackerInstance().trackEvent("uploadLocalReportClicked");
                ReportDataBaseHelper dataBaseHelper = new ReportDataBaseHelper(context);
                dataBaseHelper.updateSyncedReports("cloud", getItem(position).getReports().getReportid());
                ((BrowseReportsWidget) gw).refreshView();
            }
            notifyDataSetChanged();
        }

        /**
         * Runs only after a successful cloud delete. Like deleteFile, it narrows checkedItems to
         * this single row, then asks the widget to remove the local copies.
         */
        private void onDeletePostExecute() {
            BrowseReportsWidget cloudReportsWidget = ((BrowseReportsWidget) gw);
            checkedItems.clear();
            checkedItems.add(getItem(position));
            cloudReportsWidget.deleteLocalFiles(checkedItems);
        }

        /**
         * Opens the saved PDF through the app's FileProvider authority, granting the viewer read
         * permission and keeping it out of history, then clears the download folder. A failure to
         * build the URI or start the viewer is only logged. The item is still marked synced "both"
         * with the clicked reportId before onClickCallback runs.
         */
        private void onRetrievePostExecute() {
            notifyDataSetChanged();
            BrowseReportsWidget.FinalReportList currentItem = getItem(position);
            try {
                File pdfReportFile = new File(gc.getFileManager().getCloudZipV2Dir().getAbsolutePath() + "/" + CloudManager.updateReportName(currentItem.getFileName()) + ".pdf");
                Uri downloadedReportPath = FileProvider.getUriForFile(gc.getContext(), "com.soldarel.go.GenericFileProvider", pdfReportFile);
                Intent projectIntent = new Intent(Intent.ACTION_VIEW);
                projectIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                projectIntent.setDataAndType(downloadedReportPath, APPLICATION_PDF);
                projectIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                gc.startActivity(projectIntent);
                deleteRecursive(new File(gc.getFileManager().getCloudZipV2Dir().getAbsolutePath()));
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
            currentItem.setReportId(reportId);
            currentItem.setSynced("both");
            if (isUploaded) {
                TrackerUtils.getTrackerInstance().trackEvent("uploadLocalReportClicked");
                ReportDataBaseHelper dataBaseHelper = new ReportDataBaseHelper(context);
                dataBaseHelper.updateSyncedReports("cloud", getItem(position).getReports().getReportid());
                ((BrowseReportsWidget) gw).refreshView();
            }
            notifyDataSetChanged();
            if (onClickCallback != null)
                onClickCallback.onItemClicked(currentItem);
        }

        /**
         * Streams the response into the file in chunks of up to 5000 bytes. Try-with-resources
         * closes both streams even when a read or write throws, and the IOException then
         * propagates to doInBackground.
         */
        private void downloadFileContent(HttpURLConnection conn, File file) throws IOException {
            try (InputStream is = conn.getInputStream(); FileOutputStream fileOutput = new FileOutputStream(file)) {
                byte[] buffer = new byte[5000];
                int bufferLength;
                //Read File from the inputStream and store that into file on mobile
                while ((bufferLength = is.read(buffer)) != -1) {
                    fileOutput.write(buffer, 0, bufferLength);
                }
            }
        }

        /**
         * Only a 401 reply triggers the reset: profile data is cleared, the widget's report list
         * is emptied and its view refreshed. Other codes are ignored, and an error while reading
         * the code is logged.
         */
        private void unAuthorizedAccess(HttpURLConnection conn) {
            try {
                if (conn.getResponseCode() == 401) {
                    BrowseReportsWidget browseReportsWidget = ((BrowseReportsWidget) gw);
                    EditProfileWidget.resetData();
                    browseReportsWidget.clearFinalReports();
                    browseReportsWidget.refreshView();
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }


        /**
         * Reads the whole file into a buffer sized from File.length cast to int, and returns it
         * base64-encoded. An IOException is rethrown as IllegalStateException, which aborts
         * storeConnection before the body is written; doInBackground then logs it.
         */
        private String encodeFileToBase64Binary(String fileName) {
            File file = new File(fileName);
            byte[] bytes = new byte[(int) file.length()];
            try (BufferedInputStream bfi = new BufferedInputStream(new FileInputStream(file)); DataInputStream dis = new DataInputStream(bfi)) {
                dis.readFully(bytes);
            } catch (IOException e) {
                Log.e(TAG, e.toString());
                throw new IllegalStateException(e);
            }
            return Base64.encodeToString(bytes, 2);
        }
    }
}

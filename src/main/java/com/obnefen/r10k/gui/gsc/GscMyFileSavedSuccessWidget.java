/*
 * Presents the saved files reported by the clone manager as a list of rows, each of which opens a
 * configuration file widget when tapped and carries a checkbox for selection. The checked rows are
 * collected in one list. The checkbox listeners fill it, the action bar reads it to decide whether
 * share and delete are offered, and the share and delete flows consume it. Rebuilding through
 * refreshView discards every row and, when files exist, empties that selection, after which the
 * action bar is rebuilt. showAsRootWidget must run first, since it binds the list container, the
 * message view and the resources that later calls use.
 */
package com.obnefen.r10k.gui.gsc;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.FileInfo;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gsc.GscConfigurationUpdateTask;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HelpOverlayContents;
import com.obnefen.r10k.gui.R10kDialog;
import com.obnefen.r10k.ldm.geni.CloneManager;
import com.obnefen.v26changes.GenericFileProvider;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GscMyFileSavedSuccessWidget extends GuiWidget {
    protected ViewGroup savefileList;
    /**
     * Live selection; getCheckedFiles hands out this same list, so clearing the list passed to the
     * delete flow empties the selection itself.
     */
    protected List<FileInfo> checkedFiles = new ArrayList<FileInfo>();
    /**
     * Assigned only at the end of showAsRootWidget; shareFilesDialog reads it for the chooser
     * title and one subject, so sharing relies on the widget having been shown.
     */
    protected Resources res = null;
    private TextView myfileTextView;
    private FileManager fileManager;

    /**
     * Static flag shared by all instances: set true each time this widget is shown as root, and
     * reset to false only when back navigation finds the standard configuration widget.
     */
    public static boolean isMyFileSavedEnable = false;

    public GscMyFileSavedSuccessWidget(GuiContext gc, String name, int nodeID) {
        super(gc, name, nodeID);
        fileManager = gc.getFileManager();
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defaultContext) {
        // Clearing first drops items left from an earlier selection, so an empty selection leaves
        // only the download icon.
        defaultContext.clear();

        // The share and delete actions are offered only while at least one file is checked.
        if (getCheckedFilesCount() > 0) {
            defaultContext.addItem(R10kActionBar.ActionType.SHARE, 1, () -> shareFilesDialog(getCheckedFiles()));
            defaultContext.addItem(R10kActionBar.ActionType.DELETE, 1, () -> deleteFilesDialog(getCheckedFiles()));
        }
        // Added whatever the selection, after the share and delete items.
        GscConfigurationUpdateTask.UpdateDownloadIconInActionBar(defaultContext, gc);
        return defaultContext;
    }

    /**
     * shareFilesDialog is opening a dialog to enable the user to share the file over E-mails,
     * Google Drives etc.
     *
     * @param files the selected files to share
     */
    protected void shareFilesDialog(List<FileInfo> files) {

        // One send intent carries every selected file, as a list of content URIs placed under
        // EXTRA_STREAM further down.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822"); // RFC 2045 and RFC 2046 mail
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (FileInfo file : files) {
            File sendFile = new File(file.getAbsolutePath());
            // Each file is exposed as a content URI from the provider authority rather than as a
            // raw path.
            Uri uri = GenericFileProvider.getUriForFile(gc.getContext(), "com.soldarel.go.GenericFileProvider", sendFile);
            // Read access to each URI is granted to this app's own package.
            gc.getContext().grantUriPermission(gc.getContext().getPackageName(), uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            uris.add(uri);

            // Mark the file as send.
            gc.getReportStatusStorage().storeFilenameSendStatus(file.getFilename(), true);
        }

        // The subject depends on the widget name given at construction; any other name sends no
        // subject.
        if (name.equals("Browse pump profile")) {
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Recall settings");
        } else if (name.equals("ReportsBrowser")) {
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Report");
        } else if (name.equals("Write Profile to Pump")) {
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, res.getString(R.string.application_name));
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // If no activity can handle the chooser, the exception is only logged and the flow still
        // goes on to the refresh.
        try {
            gc.startActivity(Intent.createChooser(intent, res.getString(R.string.actionbar_share)));
        } catch (android.content.ActivityNotFoundException ex) {
            Log.d("GscMyFileSavSuccessWid", "No email clients found... ignoring");
        }
        // Rebuilding the rows leaves them unchecked and, when files remain, empties the selection;
        // the action bar update then hides share and delete.
        refreshView();
        updateActionBar();
    }

    @Override
    public void showAsRootWidget(ViewGroup container) {
        ViewGroup topLayout = inflateViewGroup(R.layout.gsc_myfile_saved_succes, container);
        // The base class receives the inflated layout, not the outer container.
        super.showAsRootWidget(topLayout);

        savefileList = (ViewGroup) topLayout.findViewById(R.id.gsc_myfile_widget_list_state);
        myfileTextView = (TextView) topLayout.findViewById(R.id.gsc_myfile_textview);

        GscMyFileSavedSuccessWidget.isMyFileSavedEnable = true;

        // If storage is unavailable, the list is not built and the dialog's callback finishes this
        // widget.
        if (!FileManager.isExternalStorageAvailable()) {
            FileManager.storageNotAvailableDialog(gc, gc::widgetFinished).show();
        } else {
            populateListView(savefileList);
        }

        res = container.getResources();
    }

    protected int getCheckedFilesCount() {
        return checkedFiles.size();
    }

    /**
     * @return the files currently checked in the list
     */
    protected List<FileInfo> getCheckedFiles() {
        return checkedFiles;
    }

    /**
     * @param files the selected files to delete
     */
    protected void deleteFilesDialog(List<FileInfo> files) {

        // No closes the dialog without action; only Yes deletes.
        R10kDialog dialog = gc.createDialog();
        dialog.setText(R.string.actionbar_delete_files_question);
        dialog.setTitle(R.string.Warning);
        dialog.setNoListener(() -> {
        });
        dialog.setYesListener(() -> {
            // Storage is checked again at confirmation time because it can change while the dialog
            // is open; when it is missing nothing is deleted and the selection is kept.
            if (!FileManager.isExternalStorageAvailable()) {
                FileManager.storageNotAvailableDialog(gc, () -> {
                }).show();
            } else {
                for (FileInfo file : files) {
                    fileManager.deleteFile(file.getAbsolutePath());
                }
                // From the action bar, files is the live selection list, so this empties the
                // selection before the rows are rebuilt.
                files.clear();
                refreshView();
                gc.updateActionBar();
            }
        });
        dialog.show();
    }

    /**
     * Old rows must be removed before populateListView appends, or every file would appear twice.
     */
    protected void refreshView() {
        removeAllViews();
        populateListView(getList());
    }

    /**
     * Rows are always appended to savefileList; the listView argument only supplies the context
     * for inflation. The clone manager's collection is copied into a new list before the loop.
     */
    public void populateListView(ViewGroup listView) {
        CloneManager cloneManager = gc.getCloneManager();
        List<FileInfo> myFiles = new ArrayList<FileInfo>(cloneManager.getSavedGscNames());
        if (myFiles.size() > 0) {
            for (int i = 0; i < myFiles.size(); i++) {
                final FileInfo fileInfo = myFiles.get(i);

                View entry = View.inflate(listView.getContext(), R.layout.myfile_widget_list_item, null);
                populateEntry(fileInfo, entry);
                savefileList.addView(entry);

                final View textLayout = entry.findViewById(R.id.reportsbrowserwidget_text_linlay);

                // Set the correct background to the entries text sub layout.
                if (myFiles.size() == 1) {
                    textLayout.setBackgroundResource(R.drawable.go_merge_default_dark_elem_single);
                } else if (i == 0) {
                    textLayout.setBackgroundResource(R.drawable.go_merge_default_dark_elem_top);
                } else if (i == (myFiles.size() - 1)) {
                    textLayout.setBackgroundResource(R.drawable.go_merge_default_dark_elem_bottom);
                } else {
                    textLayout.setBackgroundResource(R.drawable.go_merge_default_dark_elem_middle);
                }

                entry.setOnClickListener(new View.OnClickListener() {
                    // Per-row timestamp starting at zero, so the first tap passes once device
                    // uptime exceeds 2000 ms.
                    private long lastClickAt = 0;

                    @Override
                    public void onClick(View v) {

                        long now = SystemClock.uptimeMillis();
                        // Taps within 2000 ms of the last accepted one are dropped: after a tap
                        // accepted at 5000, one at 6500 (gap 1500) is ignored and one at 7100 (gap
                        // 2100) opens the file.
                        if (Math.abs(now - lastClickAt) > 2000) {

                            mysavedFileRowClicked(v, fileInfo);

                            lastClickAt = SystemClock.uptimeMillis();
                        }
                    }
                });

                CheckBox checkBox = (CheckBox) entry.findViewById(R.id.list_item_checkbox);
                if (selectable()) {

                    // A check adds the file only when it is not already selected, so there are no
                    // duplicates; any other change, including unchecking, removes it, and the
                    // action bar is then rebuilt.
                    checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        if (isChecked && !isFileChecked(fileInfo)) {
                            addCheckedFile(fileInfo);
                        } else {
                            removeCheckedFile(fileInfo);
                        }
                        updateActionBar();
                    });
                } else {
                    checkBox.setVisibility(View.GONE);
                }
            }

            // Freshly inflated rows start unchecked, so the selection is emptied to match; this
            // runs only when at least one file exists.
            clearCheckedFiles();
        } else {
            // With no saved files only the message is set; the selection is left as it was.
            myfileTextView.setText(" No Saved files are avaiable ");
        }
    }

    private void mysavedFileRowClicked(View v, FileInfo fileInfo) {
        // Entries from the clone manager must be CloneManager.ProfileInfo instances, or this cast
        // throws ClassCastException.
        String filePath = ((CloneManager.ProfileInfo) fileInfo).getAbsolutePath();
        // The opened widget gets the id right after this one and the file's absolute path.
        GscConfigurationFileWidget widget = new GscConfigurationFileWidget(gc, "Configurationfile", getId() + 1, filePath, false,true);
        gc.enterGuiWidget(widget);
    }

    protected ViewGroup getList() {
        return savefileList;
    }

    protected void removeAllViews() {
        savefileList.removeAllViews();
    }

    /**
     * Hook for subclasses: returning false hides every row's checkbox, so nothing can be selected.
     */
    protected boolean selectable() {
        return true;
    }

    protected boolean isFileChecked(FileInfo file) {
        // Membership goes through FileInfo.equals via List.contains.
        return checkedFiles.contains(file);
    }

    protected void addCheckedFiles(Collection<? extends FileInfo> file) {
        checkedFiles.addAll(file);

    }

    protected void addCheckedFile(FileInfo file) {
        checkedFiles.add(file);
    }

    protected void clearCheckedFiles() {
        checkedFiles.clear();
    }

    private void updateActionBar() {
        gc.updateActionBar();
    }

    protected void removeCheckedFile(FileInfo file) {
        // List.remove(Object) drops only the first equal element and does nothing if the file is
        // absent.
        checkedFiles.remove(file);
    }

    protected void populateEntry(FileInfo fi, View row) {
        TextView myfile_title = (TextView) row.findViewById(R.id.gscmyfilewidget_item_myfilename);
        myfile_title.setText(fi.getDisplayTitle());

        TextView myfile_sub = (TextView) row.findViewById(R.id.gscmyfilewidget_item_myfiledate);
        // The subtitle is expected in the input pattern of GetDisplayFormatDate.
        String dateString = fi.getDisplaySubtitle();

        myfile_sub.setText(GetDisplayFormatDate(dateString).toString());
    }

    /**
     * Date format
     *
     * @param dateString to show date in specified format
     */
    protected String GetDisplayFormatDate(String dateString) {

        String outputDateString = "";
        // Input needs every field separated by dashes (year, month, day, hour, minute, second),
        // read with the US locale.
        SimpleDateFormat inputSdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);

        Date date;
        try {
            date = inputSdf.parse(dateString);
        } catch (ParseException e) {
            Log.d("DateParse", e.getLocalizedMessage());
            // An unparseable subtitle yields the empty string, so the row shows a blank date.
            return outputDateString;
        }

        // Output keeps the date, joins hour and minute with a colon and drops the seconds.
        SimpleDateFormat outputSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        return outputDateString = outputSdf.format(date);

    }


    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
        // No help entries are registered for this screen.
        return new HelpOverlayContents();
    }

    @Override
    public boolean onBackPressed() {

        // Back navigation goes to the standard configuration widget only if it still exists in the
        // context.
        GuiWidget gscConfigWidget = gc.findWidgetOrNullById(GuiContext.WIDGET_ID.STANDARD_CONFIGURATION);

        if (gscConfigWidget != null) {

            gc.gotoStandardConfigurationWidget();
            gc.enterGuiWidget(gscConfigWidget);
            GscMyFileSavedSuccessWidget.isMyFileSavedEnable = false;
        }
        // Always true, so the back press is consumed and the screen stays when no configuration
        // widget is found.
        return true;
    }

}

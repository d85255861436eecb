/*
 * Shows a "save file" entry above a list of the saved files reported by the clone manager. Tapping
 * the entry opens a save-file widget, and tapping a row opens that file in a configuration file
 * widget. A checkbox on each row adds the file to a shared selection list, which decides whether
 * the action bar offers share and delete and which both flows consume. refreshView rebuilds the
 * rows and, when files exist, empties the selection. showAsRootWidget must run before the other
 * methods, since it binds the views and the resources they use, including those registered for the
 * help overlay.
 */
package com.obnefen.r10k.gui.gsc;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.FileInfo;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.UriUtils;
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

public class GscMyFileWidget extends GuiWidget {
    protected ViewGroup savefileList;
    private View frameLayout = null;
    private TextView titleWidget;
    private TextView myfileTextView;
    /**
     * Live selection; getCheckedFiles returns this same list, so the delete flow clearing its
     * argument empties the selection.
     */
    protected List<FileInfo> checkedFiles = new ArrayList<FileInfo>();
    /**
     * Set only at the end of showAsRootWidget; the share flow needs it for the chooser title and
     * one subject.
     */
    protected Resources res = null;
    private FileManager fileManager;
    /**
     * False whenever it is read: set in the constructor and reset right before each row opens its
     * configuration widget, which receives it.
     */
    private boolean parseFromZip;


    public GscMyFileWidget(GuiContext gc, String name, int nodeID) {
        super(gc, name, nodeID);
        fileManager = gc.getFileManager();
        parseFromZip = false;
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defaultContext) {
        // Clearing first removes items from any earlier selection; with nothing checked only the
        // download icon remains.
        defaultContext.clear();

        if (getCheckedFilesCount() > 0) {
            defaultContext.addItem(R10kActionBar.ActionType.SHARE, 1, () -> shareFilesDialog(getCheckedFiles()));
            defaultContext.addItem(R10kActionBar.ActionType.DELETE, 1, () -> deleteFilesDialog(getCheckedFiles()));
        }
        // Added regardless of the selection, after share and delete.
        GscConfigurationUpdateTask.UpdateDownloadIconInActionBar(defaultContext, gc);
        return defaultContext;
    }

    /**
     * shareFilesDialog is opening a dialog to enable the user to share the file over E-mails,
     * Google Drives etc.
     * @param files the selected files to share
     */
    protected void shareFilesDialog(List<FileInfo> files) {

        // A single send intent carries all selected files as content URIs, attached under
        // EXTRA_STREAM below.
        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        intent.setType("message/rfc822"); // RFC 2045 and RFC 2046 mail
        ArrayList<Uri> uris = new ArrayList<Uri>();
        for (FileInfo file : files) {
            File sendFile = new File(file.getAbsolutePath());
            // Each file is handed out as a content URI from the provider authority instead of a
            // raw file path.
            Uri uri = GenericFileProvider.getUriForFile(gc.getContext(), "com.soldarel.go.GenericFileProvider", sendFile);
            // Permissions for each URI are granted through UriUtils, with the intent passed along.
            UriUtils.grantAllUriPermissions(gc.getContext(), intent, uri);
            uris.add(uri);

            // Mark the file as send.
            gc.getReportStatusStorage().storeFilenameSendStatus(file.getFilename(), true);
        }

        // The subject follows the name given at construction; other names leave the intent without
        // a subject.
        if (name.equals("Browse pump profile")) {
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Recall settings");
        } else if (name.equals("ReportsBrowser")) {
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Report");
        } else if (name.equals("Write Profile to Pump")) {
            intent.putExtra(android.content.Intent.EXTRA_SUBJECT, res.getString(R.string.application_name));
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // When nothing can handle the chooser, the exception is logged and ignored and the refresh
        // still runs.
        try {
            gc.startActivity(Intent.createChooser(intent, res.getString(R.string.actionbar_share)));
        } catch (ActivityNotFoundException e) {
            Log.d("GscMyFileSavedSuccsWidg", "No email clients found... ignoring");
        }
        // Rebuilt rows are unchecked and, when files remain, the selection is emptied; the action
        // bar update then drops share and delete.
        refreshView();
        updateActionBar();
    }

    @Override
    public void showAsRootWidget(ViewGroup container) {
        ViewGroup topLayout = inflateViewGroup(R.layout.gsc_myfile, container);
        super.showAsRootWidget(topLayout);

        frameLayout = (FrameLayout) topLayout.findViewById(R.id.gscconfig_layout);
        titleWidget = (TextView) topLayout.findViewById(R.id.gscconfig_title);
        myfileTextView = (TextView) topLayout.findViewById(R.id.gsc_myfile_textview);
        savefileList = (ViewGroup) topLayout.findViewById(R.id.gsc_myfile_widget_list_state);
        titleWidget.setText(R.string.gsc_my_files_main_save_file_messagecell);
        // Debounced like the list rows: a tap within 2000 ms of the last accepted one is ignored;
        // lastClickAt starts at zero, so the first tap passes once uptime exceeds 2000 ms.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            private long lastClickAt = 0;

            @Override
            public void onClick(View v) {

                long now = SystemClock.uptimeMillis();

                if (Math.abs(now - lastClickAt) > 2000) {
                    itemSaveToMyFileClicked();
                    lastClickAt = SystemClock.uptimeMillis();
                }
            }
        });

        // Without external storage the list is skipped and the dialog's callback finishes this
        // widget.
        if (!FileManager.isExternalStorageAvailable()) {
            FileManager.storageNotAvailableDialog(gc, gc::widgetFinished).show();
        } else {
            populateListView(savefileList);
        }
        res = container.getResources();
    }

    private void itemSaveToMyFileClicked() {
        // The save-file widget gets the id right after this one.
        GscSaveFileWidget widget = new GscSaveFileWidget(gc, "Savefile", getId() + 1);
        gc.enterGuiWidget(widget);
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

        // Confirmation dialog: No does nothing, Yes deletes every file in the list.
        R10kDialog dialog = gc.createDialog();
        dialog.setText(R.string.actionbar_delete_files_question);
        dialog.setTitle(R.string.Warning);
        dialog.setNoListener(() -> {});
        dialog.setYesListener(() -> {
            // Availability is rechecked on confirmation because storage can go away while the
            // dialog is shown; then nothing is deleted and the selection stays.
            if (!FileManager.isExternalStorageAvailable()) {
                FileManager.storageNotAvailableDialog(gc, () -> {
                }).show();
            } else {
                for (FileInfo file : files) {
                    fileManager.deleteFile(file.getAbsolutePath());
                }
                // Called from the action bar, files is the live selection, so this clears it
                // before the rebuild.
                files.clear();
                refreshView();
                gc.updateActionBar();
            }
        });
        dialog.show();
    }

    /**
     * Removal must come first because populateListView only appends rows.
     */
    protected void refreshView() {
        removeAllViews();
        populateListView(getList());
    }

    /**
     * Rows always go into savefileList; listView only provides the context for inflating them. The
     * saved entries are copied into a new list before the loop.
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
                    private long lastClickAt = 0;

                    @Override
                    public void onClick(View v) {

                        long now = SystemClock.uptimeMillis();
                        // A tap is handled only if more than 2000 ms passed since this row's last
                        // accepted tap: accepted at 3000, a tap at 4200 is dropped and one at 5100
                        // goes through.
                        if (Math.abs(now - lastClickAt) > 2000) {

                            myFileListRowClicked(fileInfo);

                            lastClickAt = SystemClock.uptimeMillis();
                        }
                    }
                });

                CheckBox checkBox = (CheckBox) entry.findViewById(R.id.list_item_checkbox);
                if (selectable()) {

                    // Checking adds the file only when absent, which prevents duplicates; any
                    // other change, unchecking included, removes it, and the action bar is rebuilt
                    // either way.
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

            // New rows start unchecked, so the selection is reset to match; this happens only when
            // the list has entries.
            clearCheckedFiles();
        } else {
            // With no saved files, only the message text changes and the selection is not touched.
            myfileTextView.setText(" No Saved files are avaiable ");
        }
    }

    private void myFileListRowClicked(FileInfo fileInfo) {
        // The cast requires every saved entry to be a CloneManager.ProfileInfo, otherwise
        // ClassCastException is thrown.
        String filePath  = ((CloneManager.ProfileInfo) fileInfo).getAbsolutePath();
        parseFromZip = false;
        // The configuration widget takes the next id, the file's absolute path and the flag held
        // in parseFromZip.
        GscConfigurationFileWidget widget = new GscConfigurationFileWidget(gc, "Configurationfile", getId() + 1, filePath, parseFromZip,true);
        gc.enterGuiWidget(widget);
    }

    protected ViewGroup getList() {
        return savefileList;
    }

    protected void removeAllViews() {
        savefileList.removeAllViews();
    }

    /**
     * Override hook: returning false hides all row checkboxes so no file can be selected.
     */
    protected boolean selectable() {
        return true;
    }

    protected boolean isFileChecked(FileInfo file) {
        // Relies on FileInfo.equals through List.contains.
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
        // Removes only the first equal element; a file not in the list leaves it unchanged.
        checkedFiles.remove(file);
    }

    protected void populateEntry(FileInfo fi, View row) {
        TextView myfile_title = (TextView) row.findViewById(R.id.gscmyfilewidget_item_myfilename);
        myfile_title.setText(fi.getDisplayTitle());

        TextView myfile_sub = (TextView) row.findViewById(R.id.gscmyfilewidget_item_myfiledate);
        // Expected in the dash-separated pattern GetDisplayFormatDate parses.
        String dateString = fi.getDisplaySubtitle();

        myfile_sub.setText(GetDisplayFormatDate(dateString).toString());
    }

    /** Date format
     * @param dateString to show date in specified format
     */
    protected String GetDisplayFormatDate(String dateString) {

        String outputDateString = "";
        // Parses year, month, day, hour, minute and second, all separated by dashes, using the US
        // locale.
        SimpleDateFormat inputSdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US);

        Date date;
        try {
            date = inputSdf.parse(dateString);
        } catch (ParseException e) {
            Log.d("DateParse", e.getLocalizedMessage());
            // On a parse failure the row's date text becomes the empty string.
            return outputDateString;
        }

        // Reformats to the date followed by hour and minute with a colon, dropping seconds.
        SimpleDateFormat outputSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        return outputDateString = outputSdf.format(date);

    }


    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
        HelpOverlayContents helpContext = new HelpOverlayContents();
        // Both views are bound in showAsRootWidget, so the overlay is only meaningful after the
        // widget has been shown.
        helpContext.put(myfileTextView, R.string.helptitle_gsc_myfiles, R.string.help_gsc_myfiles);
        helpContext.put(titleWidget, R.string.helptitle_gsc_my_files_main_save_file_messagecell, R.string.help_gsc_my_files_main_save_file_messagecell);
        return helpContext;
    }

}

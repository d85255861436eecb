/*
 * Base for screens that list files and let the user open, share or delete them; subclasses supply
 * the list through createFileInfo. Each row's checkbox adds its file to or removes it from
 * checkedFiles, and the action bar reads that shared list to show share and delete. Share and
 * delete work on that live list and then rebuild the rows. Rows are rebuilt whenever the widget
 * gains focus, and the selection is reconciled with the new list on every rebuild.
 */
package com.obnefen.r10k.gui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.FileInfo;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.v26changes.GenericFileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Shows a file browser
 */
public abstract class FileBrowserWidget extends GuiWidget {
	/**
	 * Shared selection, read by the action bar, share and delete. It survives refreshes and is
	 * trimmed in populateListView, and onBackPressed clears it.
	 */
	private List<FileInfo> checkedFiles = new ArrayList<>();
	private FileManager fileManager;
	private ViewGroup list;
	private final String LOG = "FileBrowserWidget";
	/**
	 * Stays null until showAsRootWidget has run.
	 */
	protected Resources res = null;

	public FileBrowserWidget(final GuiContext gc, final String widgetName, final int indentation) {
		super(gc, widgetName, indentation);
		this.fileManager = gc.getFileManager();
	}

	@Override
	public R10kActionBar getActionBar(R10kActionBar def) {
		// Default items are removed. Share and delete appear only while at least one file is
		// checked, and both read the live checked list at click time.
		def.clear();
		if (getCheckedFilesCount() > 0) {
			Runnable onShareClick = () -> shareFilesDialog(getCheckedFiles());
			Runnable onDeleteClick = () -> deleteFilesDialog(getCheckedFiles());
			def.addItem(R10kActionBar.ActionType.SHARE, 1, onShareClick);
			def.addItem(R10kActionBar.ActionType.DELETE, 1, onDeleteClick);
		}
		return def;
	}


	/**
	 * Create list view from the files of this browser
	 * 
	 * @param viewGroup
	 *            of the widget list
	 */
	@Override
	public void showAsRootWidget(ViewGroup viewGroup) {
		list = makeScrollView(viewGroup);

		if (!FileManager.isExternalStorageAvailable()) {
		    // With no external storage the list stays empty, and closing the warning finishes the
		    // widget.
		    R10kDialog dialog = FileManager.storageNotAvailableDialog(gc, () -> gc.widgetFinished());
            dialog.show();
        } else {
            populateListView(list);
        }
        // Assigned only after the first population, which is why createFileInfo receives the
        // resources as a parameter.
        res = viewGroup.getResources();
	}

    protected void populateEntry(FileInfo fileInfo, View viewToPopulate, String textColorBright) {
        viewToPopulate.setTag(fileInfo.getDisplayTitle());
        TextView reportName = viewToPopulate.findViewById(R.id.reportsbrowserwidget_item_reportname);
        reportName.setText(fileInfo.getDisplayTitle());
        TextView reportDate = viewToPopulate.findViewById(R.id.reportsbrowserwidget_item_reportdate);
        reportDate.setText(fileInfo.getDisplaySubtitle());
        // Only the exact key "subTitleTextInWhite" turns the subtitle white; any other key, such
        // as the grey one used below, keeps the layout's colour.
        if (textColorBright.equals("subTitleTextInWhite") && viewToPopulate.getContext() != null) {
            reportDate.setTextColor(ContextCompat.getColor(viewToPopulate.getContext(),R.color.white));
        }
    }

    /**
     * Put one entry per file into designated viewGroup \n Use the
     * reportsbrowserwidget_list_item layout of report browser
     * 
     * @param viewGroup
     *            to properly align report items
     */
	protected void populateListView(final ViewGroup viewGroup) {
		List<FileInfo> files = createFileInfo(viewGroup.getResources());

		// Collects only the files that are checked and still listed. Example: checked {a, b} with
		// a new list {a, c} leaves the selection as {a}.
		List<FileInfo> checkedFilesTemp = new ArrayList<>();

		for (int i = 0; i < files.size(); i++) {
			final FileInfo fileInfo = files.get(i);

			final View elementView = View.inflate(viewGroup.getContext(), R.layout.reportsbrowserwidget_list_item, null);
			
			// If the list is not clickable... then remove arrow
			if (!this.isListClickable())
				((ImageView) elementView.findViewById(R.id.general_list_item_arrow)).setVisibility(View.GONE);

			//Change the text color of title in file browser
            populateEntry(fileInfo, elementView,"subTitleTextInGrey");
            viewGroup.addView(elementView); // Put Unique entry into container

			// Make background special on single element and first and last
			View linLay = elementView.findViewById(R.id.reportsbrowserwidget_text_linlay);
			// Chooses the rounded background from the row's position: 1 file gives single; 3 files
			// give top, middle, bottom.
			if (files.size() == 1) {
				linLay.setBackgroundResource(R.drawable.go_merge_default_dark_elem_single);

			} else if (i == 0) {
				linLay.setBackgroundResource(R.drawable.go_merge_default_dark_elem_top);

			} else if (i == files.size() - 1) {
				linLay.setBackgroundResource(R.drawable.go_merge_default_dark_elem_bottom);
			} else {
				linLay.setBackgroundResource(R.drawable.go_merge_default_dark_elem_middle);
			}

			elementView.setOnClickListener(new View.OnClickListener() {
				// Per-row time of the last handled click. A click within 2000 ms of uptime after
				// it is ignored, e.g. handled at 10000, ignored at 11500, handled at 12100.
				private long lastClickAt = 0;

				/**
					 * Called on click
					 */
				@Override
				public void onClick(View v) {
					if (isListClickable()
							&& Math.abs(SystemClock.uptimeMillis() - lastClickAt) > 2000) {
						itemClicked(v.getResources(), fileInfo);
						lastClickAt = SystemClock.uptimeMillis();
					}
				}
			});

			CheckBox checkbox = elementView.findViewById(R.id.list_item_checkbox);

			if (selectable()) {
				// Checking a file that is already in the list removes it. setChecked(true) below
				// fires this listener for restored files, and the reset after the loop adds them
				// back.
				checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
					if (isChecked) {
						if (!isFileChecked(fileInfo))
							addCheckedFile(fileInfo);
						else
							removeCheckedFile(fileInfo);
					} else {
						removeCheckedFile(fileInfo);
					}

					// Rebuilds the action bar so share and delete follow the selection count.
					updateActionBar();
				});
			} else {
				checkbox.setVisibility(View.GONE);
			}

			
			if (isFileChecked(fileInfo)) {
				checkbox.setChecked(true);
				checkedFilesTemp.add(fileInfo);
			}
		}
		
		// Replaces the selection with the reconciled list, dropping files that no longer exist.
		clearCheckedFiles();
		addCheckedFiles(checkedFilesTemp);
	}

	@Override
	public boolean onBackPressed() {
		// Clears the selection before leaving so it is not restored on a later visit.
		getCheckedFiles().clear();
		return super.onBackPressed();
	}

	protected void updateActionBar() {
		gc.updateActionBar();

	}

	protected void clearCheckedFiles() {
		checkedFiles.clear();
	}

	protected int getCheckedFilesCount() {
		return checkedFiles.size();
	}

	protected List<FileInfo> getCheckedFiles() {
		return checkedFiles;
	}

	protected void addCheckedFile(FileInfo info) {
		checkedFiles.add(info);
	}

	protected void addCheckedFiles(Collection<? extends FileInfo> checkedFiles2) {
		checkedFiles.addAll(checkedFiles2);
	}

	protected void removeCheckedFile(FileInfo fileInfo) {
		checkedFiles.remove(fileInfo);

	}

	protected boolean isFileChecked(FileInfo fileInfo) {
		return checkedFiles.contains(fileInfo);
	}

	protected void removeAllViews() {
		list.removeAllViews();
	}

	protected ViewGroup getList() {
		return list;
	}

	protected void refreshView() {
		// populateListView only adds rows, so the old rows must be removed first or every entry
		// would appear twice.
		removeAllViews();
		populateListView(getList());
	}

	/**
	 * Re-create list view
	 */
	@Override
	public void onGainingFocus() {
		super.onGainingFocus();
		// Rebuilds the rows so files changed elsewhere show up; the action bar is updated after
		// the selection has been reconciled.
		refreshView();
		gc.updateActionBar();
	}

	/**
	 * Generate list of FileInfo objects for GUI.
	 * 
	 * @param res resources
	 * @return file infos to show
	 */
	protected abstract List<FileInfo> createFileInfo(Resources res);

	/**
	 * Whether list item can be clicked
	 * 
	 * @return but default true
	 */
	protected boolean isListClickable() {
		return true;
	}

	/**
	 * What to do when a list item is clicked
	 * 
	 * @param resources
	 *            resources
	 * @param fileInfo
	 *            clicked file
	 */
	protected void itemClicked(Resources resources, FileInfo fileInfo) {
	}

	/**
	 * If list items can be selected for batch operations
	 * 
	 * by default true
	 * 
	 */
	protected boolean selectable() {
		return true;
	}

	protected void shareFilesDialog(final List<FileInfo> infos) {
		// Sends several attachments as content URIs from the file provider, with an email MIME
		// type so the chooser offers mail apps.
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		emailIntent.setType("message/rfc822");
		ArrayList<Uri> uris = new ArrayList<>();
				
		for (FileInfo fileInfo : infos) {
			File f = new File(fileInfo.getAbsolutePath());
			uris.add(GenericFileProvider.getUriForFile(gc.getContext(),"com" +
					".soldarel.go.GenericFileProvider",f));
			if (gc != null && gc.getReportStatusStorage() != null) {
				// Each file is marked as sent before the chooser opens, whether or not the user
				// finishes sending.
				gc.getReportStatusStorage().storeFilenameSendStatus(fileInfo.getFilename(), true);

				// Attaches a companion CSV only at user level 1000 or above with the CSV option
				// on. Example: <reportV2Dir>/x.pdf maps to <csvDir>/x.csv.
				if(R10KPreferences.getCurrentUserLevel() >= 1000 && R10KPreferences.isReportGeniCSVData()){
					String csvFileAbsPath = fileInfo.getAbsolutePath().replace(".pdf", ".csv").replace(fileManager.getReportV2Dir().toString(), fileManager.getCSVReportDir().toString());
					File csvFile = new File(csvFileAbsPath);
					if(csvFile.exists()) {
						uris.add(GenericFileProvider.getUriForFile(gc.getContext(),"com" +
								".soldarel.go.GenericFileProvider",new File(csvFile.getAbsolutePath())));
					}else {
						Log.d(LOG, "File:" + csvFile.getAbsolutePath() + " is not exists...");
					}
				}
			}
		} 
		
		// The subject depends on the widget name; any other name sends no subject.
		if (name.equals("Browse pump profile")){
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Recall settings");
		}else if(name.equals("ReportsBrowser")){
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Report");
		}else if(name.equals("Write Profile to Pump")){
			emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, gc.getContext().getString(R.string.application_name));
		}

		emailIntent.putParcelableArrayListExtra(android.content.Intent.EXTRA_STREAM, uris);
		// A missing mail app is logged and ignored; the refresh below still runs.
		try {
			gc.startActivity(Intent.createChooser(emailIntent, gc.getContext()
					.getString(R.string.actionbar_share)));
		} catch(ActivityNotFoundException e) {
			Log.d(LOG, "No email clients found... ignoring");
		}
		refreshView();
	}

	protected void deleteFilesDialog(final List<FileInfo> infos) {
		final R10kDialog dialog = gc.createDialog();
		dialog.setText(R.string.actionbar_delete_files_question);
		dialog.setTitle(R.string.Warning);
		dialog.setNoListener(() -> {

		});
		dialog.setYesListener(() -> {
            // Without storage, nothing is deleted, and the warning's callback does nothing.
            if (!FileManager.isExternalStorageAvailable()) {
                R10kDialog dialogNew = FileManager.storageNotAvailableDialog(gc, () -> {
				});
                dialogNew.show();
            } else {
                for (FileInfo fileInfo : infos) {
                    // Deletes the listed file, then the file of the same name in the GB report
                    // folder and its .csv counterpart in the CSV folder.
                    fileManager.deleteFile(fileInfo.getAbsolutePath());
                    // delete pdf from GB report folder
                    String gb_repPath = fileManager.getGBReportDir() + "/" + fileInfo.getFilename();
                    if (gb_repPath!=null) {
                        fileManager.deleteFile(gb_repPath);
                    }
                    // delete csv from csv report folder
                    String csv_repPath = fileManager.getCSVReportDir() + "/" + fileInfo.getFilename().replace(".pdf", ".csv");
                    if (csv_repPath!=null) {
                        fileManager.deleteFile(csv_repPath);
                    }
                }

                // From the action bar, infos is the checked list itself, so this empties the
                // selection before the rebuild and the action bar update.
                infos.clear();
                refreshView();
                gc.updateActionBar();
            }
		});

		dialog.show();
	}
}

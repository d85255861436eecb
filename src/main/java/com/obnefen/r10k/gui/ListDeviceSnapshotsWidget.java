/*
 * Lists "pump-*.json" snapshot files from the file manager's snapshot directory as a two-level
 * scroll list grouped by date. Tapping a date clears the list and shows that date's entries.
 * Tapping an entry opens the file and passes the stream to gc.activateSnapshot. Date and time are
 * cut from fixed character positions in each file name.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.FileManager;
import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.LdmDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ListDeviceSnapshotsWidget extends GuiWidget {

	public ListDeviceSnapshotsWidget(GuiContext gc, String gfgContent, int widgetId) {
		super(gc, gfgContent, widgetId);
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void showAsRootWidget(ViewGroup parent) {
		final Context context = parent.getContext();
        final ViewGroup scrollView = super.makeScrollView(parent);

		final File[] files = listSnapshotFiles();
		// Sorting by path orders the entries under each date by file name, which for this naming
		// pattern is time order.
		Arrays.sort(files);

		// Collect all snapshot dates, sort them and put them in the list again.
		Set<String> dates = new HashSet<String>();
		for (File file : files) {
			// Characters 5 to 15 follow the "pump-" prefix, so
			// "pump-2013-04-16-14-54-type-6-2-1.json" yields "2013-04-16". Names need at least 15
			// characters or substring throws.
			dates.add(file.getName().substring(5, 15));
		}
		List<String> datesList = new ArrayList<String>(dates);
		Collections.sort(datesList);
		for (final String date : datesList) {
			FrameLayout frameLayout = new FrameLayout(context);
            ViewGroup generalListitem = inflateViewGroup(R.layout.general_listitem_layout, frameLayout);
			TextView list_item_text = (TextView)generalListitem.findViewById(R.id.general_listitem_text);
            list_item_text.setText(date);
			generalListitem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Removes the date rows so the entries for the tapped date replace them in the
					// same scroll view.
					scrollView.removeAllViews();
					for (final File file : files) {
						// Strips "pump-" and ".json", so the example gives
						// "2013-04-16-14-54-type-6-2-1"; substring(11) then skips the date and its
						// dash, leaving "14-54-type-6-2-1".
						String dateAndTime = file.getName().substring(5, file.getName().length() - 5);
						if (dateAndTime.startsWith(date)) {
							FrameLayout frameLayout = new FrameLayout(context);
							ViewGroup pumpListitemLayout = inflateViewGroup(R.layout.pump_listitem_layout, frameLayout);
							TextView list_item_text = (TextView)pumpListitemLayout.findViewById(R.id.general_listitem_text);
							list_item_text.setText(dateAndTime.substring(11));
							pumpListitemLayout.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									activateSnapshot(file);
								}

							});
							scrollView.addView(frameLayout);
						}
					}
				}
			});

			scrollView.addView(frameLayout);
		}
	}

	protected void activateSnapshot(File fileName) {
		// Storage is checked again at tap time because it may have gone away since the list was
		// built; the dialog callback does nothing, so the widget stays open.
		if (!FileManager.isExternalStorageAvailable()) {
			FileManager.storageNotAvailableDialog(gc, new Runnable() {
				@Override
				public void run() {}
			}).show();
		} else {
			try {
				FileInputStream fis = new FileInputStream(fileName);
				gc.activateSnapshot(fis);
			} catch (FileNotFoundException e) {
				Log.e("activateSnapshot", e.getMessage(), e);
			}
		}
	}

	private File[] listSnapshotFiles() {
		if (!FileManager.isExternalStorageAvailable()) {
			FileManager.storageNotAvailableDialog(gc, new Runnable() {
				@Override
				public void run() {
					// When storage is missing, dismissing the dialog ends the widget, since the
					// list would be empty anyway.
					gc.widgetFinished();
				}
			}).show();
		} else {
			File snapshotDir = gc.getFileManager().getSnapshotDir();
			if (snapshotDir.isDirectory()) {
				File[] snapshotJsonFiles = snapshotDir.listFiles(new FilenameFilter() {

					@Override
					public boolean accept(File d, String fileName) {
						return fileName.startsWith("pump-") && fileName.endsWith(".json");
					}

				});
				// listFiles returns null on an I/O error; the empty array below then yields a list
				// with no rows.
				if (snapshotJsonFiles != null) {
					return snapshotJsonFiles;
				}
			}
		}
		return new File[] {};
	}

	@Override
	public SwitchDevicePreference shouldSwitchDevice(LdmDevice currentDevice) {
		return SwitchDevicePreference.PREFER_SLAVE;
	}
	@Override
	public boolean shouldContinueWithoutDongle() {
		return true;
	}
	@Override
	public boolean skipWidgetOnReturn() {
		return true;
	}
}

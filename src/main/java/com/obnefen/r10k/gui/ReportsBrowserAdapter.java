/*
 * Binds report entries to list rows, one row per item: a title, a subtitle that can carry sent or
 * unsent status, a background shaped by the row's position, and an optional check box. Rows are
 * recycled through ViewHolder tags. Checking a box updates checkedItems, which is this adapter's
 * selection, and then calls the checked-change callback. Tapping a row calls the click callback at
 * most once every two seconds. getView reads the flags from the setters on each bind, so changes
 * take effect on rows bound afterwards.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.gui.OnListItemClicked;
import com.obnefen.r10k.FileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * ListAdapter for showing report files in the reports browser.
 *
 */
public class ReportsBrowserAdapter extends R10kListAdapter<ReportsBrowserWidget.ReportsFileInfo>{
	private boolean selectable = false;
	private boolean showSendStatus = false;
	/**
	 * Filled by the check-box listener in getView. getCheckedFiles hands out this same list, so a
	 * caller that edits it changes the selection.
	 */
	private List<FileInfo> checkedItems = new ArrayList<FileInfo>();
	private OnListItemClicked<ReportsBrowserWidget.ReportsFileInfo> checkedChangeCallback;
	private OnListItemClicked<ReportsBrowserWidget.ReportsFileInfo> onClickCallback;

	/**
	 * Keeps a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	protected class ViewHolder {
		protected TextView name;
		protected TextView date;
		protected CheckBox checkBox;
	}

	public ReportsBrowserAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ReportsBrowserWidget.ReportsFileInfo item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.reportsbrowserwidget_list_item, parent, false);

			holder = new ViewHolder();

			holder.name = (TextView) convertView.findViewById(R.id.reportsbrowserwidget_item_reportname);
			holder.date = (TextView) convertView.findViewById(R.id.reportsbrowserwidget_item_reportdate);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.list_item_checkbox);

			convertView.setTag(holder);
		}
		else {
			// Use existing view
			holder = (ViewHolder) convertView.getTag();
		}

		holder.checkBox.setTag(position+1000);

		// Picks the background by position. A list of one item gets the single shape. With three
		// items, position 0 gets top, 1 gets middle and 2 gets bottom.
		if (getCount() == 1) {
			convertView.setBackgroundResource(R.drawable.go_merge_default_dark_elem_single);
		}
		else if (position == 0) {
			convertView.setBackgroundResource(R.drawable.go_merge_default_dark_elem_top);
		}
		else if (position == getCount() - 1) {
			convertView.setBackgroundResource(R.drawable.go_merge_default_dark_elem_bottom);
		}
		else {
			convertView.setBackgroundResource(R.drawable.go_merge_default_dark_elem_middle);
		}


		holder.name.setText(item.getDisplayTitle());
		if(showSendStatus) {
			// In send-status mode the second line reads as the subtitle, then " | ", then the
			// localized sent or unsent label.
			String tmp = item.getDisplaySubtitle() + "";
			tmp += " | ";
			if(item.isSent()) {
				tmp += convertView.getResources().getString(R.string.report_sent);
			} else {
				tmp += convertView.getResources().getString(R.string.report_unsent);
			}
			holder.date.setText(tmp);
		} else {
			holder.date.setText(item.getDisplaySubtitle());
		}

		// A new listener is made on every bind, so its click timer starts again for each rebound
		// row and the click always reaches the item bound now.
		convertView.setOnClickListener(new View.OnClickListener() {
			private long lastClickAt = 0;

			// Example: a click at uptime 10000 ms passes and stores 10000. One at 11500 differs by
			// 1500 and is ignored. One at 12100 differs by 2100 and passes. Because lastClickAt
			// starts at 0, a click within the first 2000 ms of uptime is also ignored.
			@Override
			public void onClick(View v) {
				// Ignore repeated clicks within two seconds.
				if(Math.abs(SystemClock.uptimeMillis()-lastClickAt) > 2000) {
					lastClickAt = SystemClock.uptimeMillis();
					if(onClickCallback != null) {
						onClickCallback.onItemClicked(item);
					}
				}
			}
		});

		// Update checked state.
		CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reads the box itself rather than the isChecked argument, and adds the item only
				// if it is absent. The callback runs after the list is updated, so it sees the new
				// count.
				if (holder.checkBox.isChecked() && !checkedItems.contains(item)) {
					checkedItems.add(item);
				}
				else {
					checkedItems.remove(item);
				}

				if (checkedChangeCallback != null) {
					checkedChangeCallback.onItemClicked(item);
				}
			}
		};

		// The listener is detached first because setChecked on a recycled row would otherwise fire
		// the listener of the row's previous item. That would add or remove the wrong entry and
		// call the callback.
		holder.checkBox.setOnCheckedChangeListener(null); // Remove listener temporarily.

		if (selectable) {
			// Restores the box from checkedItems, so a check survives scrolling and row recycling.
			holder.checkBox.setChecked(checkedItems.contains(getItem(position)));
			holder.checkBox.setOnCheckedChangeListener(listener); // Set listener again.
		}
		else {
			holder.checkBox.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Counts only this adapter's own selection; items checked in another adapter are not included.
	 */
	public int getCheckedFilesCount() {
		return checkedItems.size();
	}

	public List<FileInfo> getCheckedFiles() {
		return checkedItems;
	}

	/**
	 * This decides if the check boxes will be shown in the adapter.
	 * @param isSelectable if true check boxes are shown, if false check boxes are hidden.
	 */
	public void setIsSelectable(boolean isSelectable) {
		this.selectable = isSelectable;
	}

	/**
	 * Set the callback to be fired when the items check state changes.
	 * @param listener listener for check changes
	 */
	public void setCheckedChangeCallback(OnListItemClicked<ReportsBrowserWidget.ReportsFileInfo> listener) {
		this.checkedChangeCallback = listener;
	}

	/**
	 * Set the callback to fired when an item is selected.
	 * @param listener listener for item clicks
	 */
	public void setOnClickCallback(OnListItemClicked<ReportsBrowserWidget.ReportsFileInfo> listener) {
		this.onClickCallback = listener;
	}

	public void setShowSendStatus(boolean showSend) {
		this.showSendStatus = showSend;
	}
}

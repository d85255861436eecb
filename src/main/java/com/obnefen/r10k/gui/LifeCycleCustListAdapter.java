/*
 * An adapter that shows a string array as rows with one checkbox, checked only at checkedPosition.
 * The checkboxes are not clickable themselves, so a tap on the row view moves the check there,
 * redraws the list and then calls the optional callback with that position. A checkedPosition
 * outside the array leaves every box unchecked.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.gui.OnListItemClicked;

public class LifeCycleCustListAdapter extends BaseAdapter {

	private Context mContext;
	int checkedPosition;
	public String[] lifecycle = new String[0];
	OnListItemClicked<Integer> callback;

	public LifeCycleCustListAdapter(Context context, String[] string,
			int checkedPosition, OnListItemClicked<Integer> callback) {
		mContext = context;
		lifecycle = string;
		this.checkedPosition = checkedPosition;
		this.callback = callback;

	}

	@Override
	public int getCount() {
		return lifecycle.length;
	}

	@Override
	public Object getItem(int position) {
		return lifecycle[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Also logs the new position. Otherwise it behaves like setCheckedPosition: it stores the
	 * index and triggers a redraw so only that row shows as checked.
	 */
	public void checkItemAt(int position) {
		Log.d("CapsSizingPumpDesignAdapter", "changing the checked item to " + position);
		this.checkedPosition = position;
		notifyDataSetChanged();

	}

	public void setCheckedPosition(int position) {
		this.checkedPosition = position;
		notifyDataSetChanged();

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Recycled row views are reused. Text, check state and click listener are reset on every
		// bind, so a reused view never keeps another row's state or position.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.listview_each_item, null);
		}
		TextView textView = (TextView) convertView
				.findViewById(R.id.caps_standard_item_title);
		CheckBox checkBox = (CheckBox) convertView
				.findViewById(R.id.caps_standard_item_check_box);
		textView.setText(lifecycle[position]);
		checkBox.setChecked(position == checkedPosition);
		checkBox.setClickable(false);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LifeCycleCustListAdapter.this.checkItemAt(position);
				if (callback != null) {
					callback.onItemClicked(position);
				}

			}
		});

		return convertView;

	}

}

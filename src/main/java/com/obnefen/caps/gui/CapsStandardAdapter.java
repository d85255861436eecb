/*
 * Adapter for a single-choice list whose items are string-resource ids. Each row shows a title and
 * a check box, and taps are reported by position. The checked row starts at position 0, and
 * changing it refreshes the whole list.
 */
package com.obnefen.caps.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.CapsUIHelper;

import java.util.ArrayList;
import java.util.List;

public class CapsStandardAdapter extends CapsListAdapter<Integer> {
	private int checkedPosition;
	private Context context;
	private List<String> strings;
	private OnListItemClicked<Integer> callback;

	public CapsStandardAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
		checkedPosition = 0;
		strings = new ArrayList<String>();
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.caps_standard_item, null);

		CapsUIHelper.setCorrectBackgroundForRoundListItem(convertView, position, this);

		TextView title = convertView.findViewById(R.id.caps_standard_item_title);
		CheckBox box = convertView.findViewById(R.id.caps_standard_item_check_box);
		Integer textID = getItem(position);
		// An id equal to 10 is not looked up as a resource; instead the row shows a placeholder
		// text naming its position.
		if (textID == 10) {
			title.setText("**Missing text for index " + Integer.toString(position));
		} else {
			title.setText(textID);
		}

		// Only the row at checkedPosition is checked. The box ignores taps, so the row's listener
		// handles selection.
		box.setChecked(position == checkedPosition);
		box.setClickable(false);

		// The listener is set again on every bind, so a recycled row reports its current position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkItemAt(position);
				// The callback receives the position, not the resource id.
				if (callback != null)
					callback.onItemClicked(position);
			}
		});

		return convertView;
	}

	/**
	 * Does the same as setCheckedPosition apart from the debug log.
	 */
	public void checkItemAt(int position) {
		Log.d("CapsSizingPumpDesignAdapter", "changing the checked item to " + position);
		checkedPosition = position;
		notifyDataSetChanged();
	}

	public void setCheckedPosition(int position) {
		this.checkedPosition = position;
		notifyDataSetChanged();
	}

	public void setCallback(OnListItemClicked<Integer> callback) {
		this.callback = callback;
	}

	public void addString(String string) {
		strings.add(string);
	}
}

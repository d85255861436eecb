/*
 * Renders string items as rows with a checkbox and keeps exactly one row marked as selected,
 * tracked by its position. A row click updates the checked position and redraws the list, then
 * passes the position to an optional callback.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.CapsUIHelper;

public class CapsStandardAdapterStrings extends CapsListAdapter<String> {

	private Context context;

	/**
	 * Index of the single ticked row. It starts at 0 and is not checked against the item count.
	 */
	private int checkedPosition;

	private OnListItemClicked<Integer> callback;

	public CapsStandardAdapterStrings(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		this.context = context;
		checkedPosition = 0;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.caps_standard_item, null);
		}
		CapsUIHelper.setCorrectBackgroundForRoundListItem(convertView, position, this);

		TextView title = ((TextView) convertView.findViewById(R.id.caps_standard_item_title));
		CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.caps_standard_item_check_box);

		title.setText(getItem(position));
		// The tick is recomputed on every bind, so a recycled row view never keeps a stale check.
		checkBox.setChecked(position == checkedPosition);
		// The row view owns the click, so the checkbox cannot change unless checkedPosition
		// changes too.
		checkBox.setClickable(false);

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Updated before the callback runs, so a listener that reads the adapter already
				// sees the new selection.
				checkItemAt(position);

				if (callback != null) {
					callback.onItemClicked(position);
				}
			}
		});

		return convertView;
	}

	public void checkItemAt(int i) {
		Log.d("CapsSizingPumpDesignAdapter", "changing the checked item to " + i);
		checkedPosition = i;
		notifyDataSetChanged();
	}

	public void setCheckedPosition(int checkedPosition) {
		this.checkedPosition = checkedPosition;
		notifyDataSetChanged();
	}

	public void setCallback(OnListItemClicked<Integer> callback) {
		this.callback = callback;
	}

}

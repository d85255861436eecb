/*
 * Result list adapter for ResultGridEntry rows. It relies on CapsResultAdapter, given a
 * CapsResultProductInputResultGrid, to build each row, then shows an "other matches" header above
 * the first row only and tags every row "Other".
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.responses.ResultGridEntry;

public class CapsReplacementResultAdapter extends CapsResultAdapter<ResultGridEntry> {
	public CapsReplacementResultAdapter(Context context, int textViewResourceId, OnListItemClicked<ResultGridEntry> callbackClick, OnListItemClicked<ResultGridEntry> callbackGraph) {
		super(context, textViewResourceId, callbackClick, callbackGraph, new CapsResultProductInputResultGrid());
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		TextView header = view.findViewById(R.id.caps_result_item_header);
		// The header is set visible or gone on every call, because a recycled row may come from
		// position 0 with the header showing.
		if(position == 0) {
			header.setText(R.string.caps_replacement_results_otherMatches);
			header.setVisibility(View.VISIBLE);
		}
		else {
			header.setVisibility(View.GONE);
		}
		
		view.setTag("Other");
		
		return view;
	}
}

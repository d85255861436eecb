/*
 * List adapter for GuidedSearchSuggestion items. Each row shows the item's text in a
 * caps_replacement_item layout, and a tap on a row is forwarded to the callback given at
 * construction, which has to be non-null.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.CapsUIHelper;
import com.obnefen.caps.model.GuidedSearchSuggestion;

public class CapsReplacementAdapter extends CapsListAdapter<GuidedSearchSuggestion> {

    private Context context;
	private OnListItemClicked<GuidedSearchSuggestion> callback;

	public CapsReplacementAdapter(Context context, int textViewResourceId, OnListItemClicked<GuidedSearchSuggestion> callback) {
		super(context, textViewResourceId);
		
		this.context = context;
		this.callback = callback;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The background is chosen only when a row is first created. A recycled row keeps the
			// background picked for the position it was created at.
			convertView = LayoutInflater.from(context).inflate(R.layout.caps_replacement_item, null);
			CapsUIHelper.setCorrectBackgroundForRoundListItem(convertView, position, this);
			convertView.setTag("listitem");
		}
		
		final GuidedSearchSuggestion item = getItem(position);
		
		// Replaced on every call, so a recycled row reports the item at its current position, not
		// the one it was created for.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onItemClicked(item);
			}
		});
		
		TextView titleView = (TextView) convertView.findViewById(R.id.caps_replacement_item_title);
		titleView.setText(item.getText());
		return convertView;
	}
}

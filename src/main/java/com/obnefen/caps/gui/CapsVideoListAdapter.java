/*
 * Binds video items to rows that show their titles. A tap on a title is passed to the callback
 * given at construction, along with that row's video.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.responses.Video;

public class CapsVideoListAdapter extends CapsListAdapter<Video> {

	private final OnListItemClicked<Video> callback;

	public CapsVideoListAdapter(Context context, final OnListItemClicked<Video> callback) {
		super(context, 0);
		this.callback = callback;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		final Video item = getItem(index);

		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(getContext());
			convertView = inflater.inflate(R.layout.caps_product_catalog_names_item, null);
		}

		TextView title = ((TextView) convertView.findViewById(R.id.caps_product_catalogue_names_item_title));
		// Only the title text view is clickable, not the whole row. The listener is replaced on
		// every bind, so recycled rows report their current video.
		title.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				callback.onItemClicked(item);
			}
		});
		title.setText(item.getTitle());

		return convertView;
	}

}

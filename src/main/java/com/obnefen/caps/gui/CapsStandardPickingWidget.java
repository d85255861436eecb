/*
 * Screen widget that shows a caller-supplied list adapter, with an optional header row, under a
 * title taken from a string resource. setAdapter and setHeader must be called before
 * showAsRootWidget. With no adapter, the widget reports itself finished and shows nothing.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;

public class CapsStandardPickingWidget extends CapsGuiWidget {

	private final static String TAG = "CapsSizingStandardPickingWidget";

	/**
	 * String resource id used for both the top title and the tracking string.
	 */
	private int title;

	private ListAdapter adapter;

	private View header;

	public CapsStandardPickingWidget(GuiContext gc, int id, int title) {
		super(gc, "CapsStandardPickingWidget", id);
		this.title = title;
	}

	public String getTopTitle(Context context) {
		return context.getString(title);
	}

	public String getTrackingStringInEnglish(Context ctx) {
		return mapStringToTrackingStringInEnglish(ctx, title);
	}

	public void showAsRootWidget(ViewGroup view) {
		LayoutInflater inflater = LayoutInflater.from(view.getContext());
		// Passing view as root attaches the inflated layout to it and returns view itself.
		View root = inflater.inflate(R.layout.caps_standard_picking_widget, view);

		ListView list = (ListView) root.findViewById(R.id.caps_standard_picking_list);

		if (adapter == null) {
			Log.w(TAG, "no adapter was set for the standard picking widget, nothing can be shown");
			// Ends the widget instead of leaving an empty list on screen.
			gc.widgetFinished();
			return;
		}

		if (header != null) {
			// Added before setAdapter, because older ListView versions accept header views only
			// before an adapter is set.
			list.addHeaderView(header);
		}

		list.setAdapter(adapter);
	}

	public void setAdapter(ListAdapter adapter) {
		this.adapter = adapter;
	}

	public void setHeader(View header) {
		this.header = header;
	}

}

/*
 * Screen widget that lists video documents by title and description. setVideoDocList supplies the
 * documents, and showAsRootWidget then builds the list, logs a page view and fills an inner
 * adapter with them. A tapped row goes through this widget's onItemClicked, which hands the
 * document to a child video list widget and enters it through the GUI context.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.caps.parser.Document;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

import java.util.List;

public class CapsVideoDocumentListWidget extends CapsGuiWidget implements OnListItemClicked<Document> {

	private Context context;

	private ListView lv = null;

	private CapsVideoDocumentListAdapter adapter = null;

	private CapsVideoListWidget capsVideoListWidget;

	/**
	 * Must be set before showAsRootWidget, which passes it straight to the adapter.
	 */
	private List<Document> youtubeVideoDocs;

	public CapsVideoDocumentListWidget(GuiContext gc, int id) {
		super(gc, "CapsVideoDocumentListWidget", id);
	}

	@Override
	public R10kActionBar getActionBar(R10kActionBar defaultActionBar) {
		return super.getActionBar(defaultActionBar);
	}

	@Override
	public String getTopTitle(Context context) {
		return context.getString(R.string.caps_productView_video_title);
	}

	@Override
	public String getTrackingStringInEnglish(Context ctx) {
		return mapStringToTrackingStringInEnglish(ctx, R.string.caps_productView_video_title);
	}

	@Override
	public void showAsRootWidget(ViewGroup container) {
		context = container.getContext();
		ViewGroup v = inflateViewGroup(R.layout.caps_video_list_widget, container);

		TrackerUtils.getTrackerInstance().trackPage("videoDocumentShown");

		lv = (ListView) v.findViewById(R.id.caps_video_list_listview);
		adapter = new CapsVideoDocumentListAdapter(context, this);
		// The child widget id is offset from this one, e.g. 5 becomes 105. One instance is reused
		// for every tapped document.
		capsVideoListWidget = new CapsVideoListWidget(gc, "caps video list", getId() + 100);
		lv.setAdapter(adapter);

		adapter.addAll(youtubeVideoDocs);

	}

	@Override
	public void onItemClicked(Document document) {
		// The document is set before entering so the child has it when it is shown.
		capsVideoListWidget.setDocument(document);
		gc.enterGuiWidget(capsVideoListWidget);
	}

	class CapsVideoDocumentListAdapter extends CapsListAdapter<Document> {

		/**
		 * Receives the tapped document; in this file that is the enclosing widget.
		 */
		private final OnListItemClicked<Document> callback;

		public CapsVideoDocumentListAdapter(Context context, final OnListItemClicked<Document> callback) {
			super(context, 0);
			this.callback = callback;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			// Captured as final so the listener created below refers to this row's document, even
			// after the view is later recycled for another index.
			final Document item = getItem(index);
			if (convertView == null) {
				convertView = GuiWidget.inflateOrphanView(R.layout.caps_product_view_list_item, parent.getContext());
			}

			// A fresh listener is set on every bind, replacing the one left from the view's
			// previous item.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callback.onItemClicked(item);
				}
			});
			TextView title = (TextView) convertView.findViewById(R.id.caps_product_view_list_item_title);
			TextView subtitle = (TextView) convertView.findViewById(R.id.caps_product_view_list_item_subtitle1);

			GuiWidget.setFormattedText(title, item.getTitle());
			GuiWidget.setFormattedText(subtitle, item.getDescription());

			return convertView;
		}
	}

	public void setVideoDocList(List<Document> youtubeVideoDocs) {
		this.youtubeVideoDocs = youtubeVideoDocs;

	}

}

/*
 * Shows the products from a sizing search as a list and lets each row either open that product's
 * view or open a curve comparison across all results. A header row above the list gives the number
 * of results. The flow and head values from the search are passed unchanged into both follow-up
 * widgets. The list and adapter are created only in showAsRootWidget, so the help map and the
 * compare callback rely on that call having run first.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.appanalytics.Track;
import com.obnefen.caps.CapsProductOpener;
import com.obnefen.caps.model.PersistentProduct;
import com.obnefen.caps.responses.ResultGridEntry;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.HelpOverlayContents;

import java.util.ArrayList;
import java.util.List;

public class CapsSizingResultWidget extends CapsGuiWidget {
	private List<ResultGridEntry> products;
	private CapsResultAdapter<PersistentProduct> adapter;
	/**
	 * Boxed duty-point values from the sizing form, passed as they are to the product view and to
	 * the compare widget.
	 */
	private Double flow;
	private Double head;
	private ListView list;

	public CapsSizingResultWidget(GuiContext gc, int id, List<ResultGridEntry> products, Double flow, Double head) {
		super(gc, "CapsSizingResultWidget", id);
		this.products = products;
		this.flow = flow;
		this.head = head;
	}

	@Override
	public String getTopTitle(Context c) {
		return c.getString(R.string.caps_search_resultList_title);
	}

	@Override
	public String getTrackingStringInEnglish(Context ctx) {
		return mapStringToTrackingStringInEnglish(ctx, R.string.caps_search_resultList_title);
	}

	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context context) {
		HelpOverlayContents map = super.getShowAsRootHelpMap(context);
		// list stays null until showAsRootWidget runs, so before that only the base help entries
		// are returned. Only rows currently attached to the ListView get entries, because
		// getChildCount counts visible children rather than adapter items.
		if (list != null) {
			for (int i = 0; i < list.getChildCount(); i++) {
				View child = list.getChildAt(i);
				map.put(child.findViewById(R.id.caps_result_item_help_area), R.string.helptitle_caps_sizing_select_results, R.string.help_caps_sizing_select_results);
				map.put(child.findViewById(R.id.caps_result_item_icon), R.string.helptitle_caps_open_curve_view, R.string.help_caps_open_curve_view);
			}
		}

		return map;
	}

	/**
	 * Marks the end of the Adobe "sizing" flow and sends event 22 with the product number in prop
	 * and eVar 13. Both row actions fire it.
	 */
	private void trackSizingSearchRequested(PersistentProduct product) {
		AdobeTracker.getInstance().trackAdobeEndState("sizing", "products");
		Track track = new Track();
		track.setEventId(22);
		track.setProp(11, "Sizing");
		track.setEvar(11, "Sizing");
		track.setProp(13, product.getProductNumber());
		track.setEvar(13, product.getProductNumber());
		gc.track(track);
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		final Context appContext = rootLayout.getContext();
		LayoutInflater layoutInflater = LayoutInflater.from(appContext);
		View root = layoutInflater.inflate(R.layout.caps_sizing_result_widget, rootLayout);
		list = (ListView) root.findViewById(R.id.caps_sizing_result_list);

		final OnListItemClicked<PersistentProduct> onOpen = new OnListItemClicked<PersistentProduct>() {
			@Override
			public void onItemClicked(PersistentProduct item) {
				trackSizingSearchRequested(item);
				final String string = item.getPumpSystemId();
				CapsProductOpener.openProductViewFor(string, gc, CapsSizingResultWidget.this, flow, head);
			}
		};

		OnListItemClicked<PersistentProduct> onCompare = new OnListItemClicked<PersistentProduct>() {
			@Override
			public void onItemClicked(PersistentProduct item) {
				trackSizingSearchRequested(item);
				// Builds a fresh list from products in the same order the adapter is filled below,
				// so the adapter position of the clicked item is also its index in the compare
				// list.
				List<PersistentProduct> l = new ArrayList<PersistentProduct>();
				for (ResultGridEntry original : products) {
					l.add(new PersistentProduct(original));
				}
				// The compare widget's id is offset from this widget's id, so id 0 gives 100.
				CapsCompareCurvesWidget ccw = new CapsCompareCurvesWidget(gc, getId() + 100, l, flow, head);
				ccw.setCurrentIndex(adapter.getPosition(item));
				gc.enterGuiWidget(ccw);
			}
		};

		Resources resources = rootLayout.getResources();
		TextView tv = new TextView(appContext);
		tv.setBackgroundResource(R.color.go_merge_catalogue_list_item_bg);
		tv.setTextColor(ContextCompat.getColor(rootLayout.getContext(), R.color.go_merge_grey_text));
		tv.setLines(1);
		tv.setPadding(5, 0, 0, 0);
		// The header joins the "found" string, the entry count and the "results" string with
		// spaces, so 12 entries give "<found> 12 <results>".
		tv.setText(resources.getString(R.string.caps_search_resultList_found) + " " + products.size()
				+ " " + resources.getString(R.string.caps_search_resultList_results));
		// The header is added before setAdapter, which older ListView versions require, and it
		// takes the first row above the products.
		list.addHeaderView(tv);

		adapter = new CapsResultAdapter<PersistentProduct>(appContext, 0, onOpen, onCompare, new CapsResultProductInputPersistentProduct());
		for (ResultGridEntry original : products) {
			adapter.add(new PersistentProduct(original));
		}

		list.setAdapter(adapter);
	}

}

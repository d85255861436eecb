/*
 * Lists the products filed under one product hierarchy code and opens a result grid for the
 * product the user taps. showAsRootWidget inflates the layout, attaches a new adapter and then
 * sends a background ProductNamesRequest. That request's success callback appends the returned
 * names to the same adapter, and the adapter reports taps back through onItemClicked. The
 * hierarchy code received from the caller is passed unchanged to the next widget.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.caps.StatusHandler;
import com.obnefen.caps.requests.ProductNamesRequest;
import com.obnefen.caps.responses.ProductName;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.HelpOverlayContents;

import java.util.List;

public class CapsProductCatalogueNamesWidget extends CapsGuiWidget implements OnListItemClicked<ProductName> {
	
	private ListView listView;
	private String title;
	/**
	 * Hierarchy code that selects which products are fetched; also handed on to the result grid so
	 * it queries within the same branch.
	 */
	private final String queryString;
	/**
	 * Stays null until showAsRootWidget runs, so the request callback that writes into it depends
	 * on the widget having been shown first.
	 */
	CapsProductCatalogueNamesListAdapter adapter = null;
	
	public CapsProductCatalogueNamesWidget(GuiContext gc, int id, String queryString, String title) {
		super(gc, "CapsProductCatalogueNamesWidget", id);
		this.queryString = queryString;
		this.title = title;
		
	}
	@Override
	public String getTopTitle(Context context) {
		return title;
	}
	
	@Override
	public R10kActionBar getActionBar(R10kActionBar defBar) {
		return super.getActionBar(defBar);
	}
	
	@Override
	public String getTrackingStringInEnglish(Context ctx) {
		return mapStringToTrackingStringInEnglish(ctx, R.string.caps_catalog_title);
	}
	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context c) {
		HelpOverlayContents helpOverlayContents = super.getShowAsRootHelpMap(c);
		
		// listView is assigned only in showAsRootWidget, so this entry points at the list only
		// after the widget has been shown.
		helpOverlayContents.put(listView, R.string.helptitle_caps_product_catalogue_sub_level, R.string.help_caps_product_catalogue_sub_level);
				
		return helpOverlayContents;
	}
	
	@Override
	public void showAsRootWidget(ViewGroup rootView) {
		Context context = rootView.getContext();
		ViewGroup content = inflateViewGroup(R.layout.caps_product_catalog_list_widget, rootView);
		super.showAsRootWidget(content);
		
		listView = (ListView) content.findViewById(R.id.caps_product_catalogue_list_list);
		
		// Stored in the field as well as locally because the success callback in
		// getProductCatalogueData adds its results through this.adapter.
		CapsProductCatalogueNamesListAdapter productCatalogueListAdapter = this.adapter = new CapsProductCatalogueNamesListAdapter(context, this);
		listView.setAdapter(productCatalogueListAdapter);
		
		// Sent after the adapter is attached, so results that arrive later appear directly in the
		// visible list.
		getProductCatalogueData();
		
	    AdobeTracker.getInstance().trackAdobeSelectProductList(this.title.toLowerCase());


		
	}
	private void getProductCatalogueData() {
		ProductNamesRequest request = new ProductNamesRequest(gc.getCapsContext());
		request.setProductHierarchyCode(queryString);
		request.setSearchDomain("SALEABLE");
		request.setNonBlocking(false);
		
		StatusHandler handler = new StatusHandler() {
			
			@SuppressWarnings("unchecked")
			@Override
			public void success(Object res) {
				// The cast assumes ProductNamesRequest delivers a List of ProductName; the items
				// are appended to whatever the adapter already holds.
				adapter.addAll((List<ProductName>) res);			
			}
			
			@Override
			public void error(Exception e) {}
			
			@Override
			public void cancelled() {}
		};
		
		gc.doCapsBackgroundRequest(request, handler, this, null);
		
	}
	@Override
	public void onItemClicked(ProductName item) {
		
	    AdobeTracker.getInstance().trackAdobeSelectProductVariant(item.getProductName());

		trackCatalogueEvent(36, null, null, item.getProductName(), null, null);
		
		
		// The child id is this id plus 1000, e.g. id 7 gives 1007; the grid receives the tapped
		// product's name together with the unchanged hierarchy code.
		gc.enterGuiWidget(new CapsResultGridListWidget(gc, getId() + 1000, item.getProductName(), queryString));
	}
	}

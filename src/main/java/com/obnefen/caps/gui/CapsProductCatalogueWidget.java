/*
 * Lets the user browse the product hierarchy one level at a time. Each instance lists the child
 * nodes of one hierarchy code. Tapping a node that has children opens another instance one level
 * deeper; tapping a leaf opens the list of product names for it. showAsRootWidget records
 * tracking, inflates the list, attaches a new adapter and starts a background
 * ProductHierarchyRequest. Its success callback removes nodes that belong to deactivated
 * applications before passing the rest to the adapter. topLevel selects the title, help text and
 * tracking used for the entry level.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.caps.CapsApplication;
import com.obnefen.caps.StatusHandler;
import com.obnefen.caps.requests.ProductHierarchyRequest;
import com.obnefen.caps.responses.ProductHierarchyNode;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.HelpOverlayContents;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CapsProductCatalogueWidget extends CapsGuiWidget implements OnListItemClicked<ProductHierarchyNode> {

	private String title;
	/**
	 * Only the widget created from outside can be top level; the sub-levels created in
	 * onItemClicked always pass false.
	 */
	private boolean topLevel = false;
	private final String queryString;
	CapsProductCatalogueListAdapter adapter = null;
	private ListView listView;

	public CapsProductCatalogueWidget(GuiContext gc, int id, String queryString, boolean topLevel, String title) {
		super(gc, "CapsProductCatalogueWidget", id);
		this.queryString = queryString;
		this.topLevel = topLevel;
		this.title = title;
	}

	@Override
	public R10kActionBar getActionBar(R10kActionBar defBar) {
		return super.getActionBar(defBar);
	}

	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context c) {
		HelpOverlayContents helpOverlayContents = super.getShowAsRootHelpMap(c);

		if (topLevel) {
			helpOverlayContents.put(listView, R.string.helptitle_caps_product_catalogue_top_level, R.string.help_caps_product_catalogue_top_level);
		} else {
			helpOverlayContents.put(listView, R.string.helptitle_caps_product_catalogue_sub_level, R.string.help_caps_product_catalogue_sub_level);
		}

		return helpOverlayContents;
	}

	@Override
	public String getTopTitle(Context context) {

		// The top level shows the fixed catalogue title, while deeper levels show the name of the
		// node that was tapped to reach them.
		if (topLevel) {
			return context.getString(R.string.caps_catalog_title);
		}
		return title;
	}

	@Override
	public String getTrackingStringInEnglish(Context ctx) {
		return mapStringToTrackingStringInEnglish(ctx, R.string.caps_catalog_title);
	}

	@Override
	public void showAsRootWidget(ViewGroup rootView) {
		// Unlike the names widget, the superclass gets rootView here, before the list layout is
		// inflated into it.
		super.showAsRootWidget(rootView);
		Context context = rootView.getContext();

		// The top level sends no hierarchy code with its event, while deeper levels include their
		// queryString.
		if (topLevel) {
			AdobeTracker.getInstance().trackAdobeStartState("catalogue", "products");
			trackCatalogueEvent(33, null, null, null, null, null);
			
		} else {
			trackCatalogueEvent(34, queryString, null, null, null, null);

		}

		ViewGroup content = inflateViewGroup(R.layout.caps_product_catalog_list_widget, rootView);

		listView = (ListView) content.findViewById(R.id.caps_product_catalogue_list_list);

		// Kept in the field because the success callback adds its filtered results through
		// this.adapter.
		CapsProductCatalogueListAdapter productCatalogueListAdapter = this.adapter = new CapsProductCatalogueListAdapter(context, gc, this);
		listView.setAdapter(productCatalogueListAdapter);

		getProductCatalogueData();
	}

	private void getProductCatalogueData() {
		ProductHierarchyRequest request = new ProductHierarchyRequest(gc.getCapsContext());
		request.setProductHierarchyCode(queryString);
		request.setSearchDomain("SALEABLE");
		request.setUnitsystem(0);
		request.setNonBlocking(false);

		StatusHandler handler = new StatusHandler() {

			@SuppressWarnings("unchecked")
			@Override
			public void success(Object res) {
				List<ProductHierarchyNode> response = (List<ProductHierarchyNode>) res;
				// Filters the list in place before adding it, so nodes of deactivated applications
				// never reach the adapter.
				filterResponseData(response);
				adapter.addAll(response);
			}

			@Override
			public void error(Exception e) {
			}

			@Override
			public void cancelled() {
			}
		};

		gc.doCapsBackgroundRequest(request, handler, this, null);
	}

	@Override
	public void onItemClicked(ProductHierarchyNode item) {

		// hasChildren decides between drilling one level deeper and showing the product names for
		// this node.
		if (item.isHasChildren()) {
			if (item.isApplication()){
			    AdobeTracker.getInstance().trackAdobeSelectProductCatalogueFamily(item.getName());
			}else{
			    // Family names are tracked as given, while subfamily names are lowercased.
			    AdobeTracker.getInstance().trackAdobeSelectProductSubFamily(item.getName().toLowerCase());
			}
			// The deeper level gets id + 1000, e.g. 1005 becomes 2005, and queries the tapped
			// node's hierarchy code.
			gc.enterGuiWidget(new CapsProductCatalogueWidget(gc, getId() + 1000, item.getProductHierarchyCode(), false, item.getName()));
		} else {
			trackCatalogueEvent(35, null, item.getProductHierarchyCode(), null, null, null);
			
			gc.enterGuiWidget(new CapsProductCatalogueNamesWidget(gc, getId() + 1000, item.getProductHierarchyCode(), item.getName()));
		}

	}

	/**
	 * Filters deactivated application to not be shown in catalogue
	 * 
	 * @param data retrieved from response
	 */
	private void filterResponseData(List<ProductHierarchyNode> data) {
		// Collect the codes of the deactivated applications
		List<String> deactivatedApplication = new ArrayList<String>();
		// The codes are collected first so that each node can be checked with a single contains
		// call.
		for (CapsApplication app : gc.getCapsContext().getDeactivatedApplications()) {
			deactivatedApplication.add(app.getAppCode());
		}

		// Remove nodes whose hierarchy code belongs to a deactivated application
		Iterator<ProductHierarchyNode> iterator = data.iterator();
		while (iterator.hasNext()) {
			// A node is dropped only when its hierarchy code exactly equals a deactivated app
			// code. If no applications are deactivated, the list is left unchanged.
			if (deactivatedApplication.contains(iterator.next().getProductHierarchyCode())) {
				// Removal goes through the iterator, because removing from the list itself during
				// iteration would throw ConcurrentModificationException.
				iterator.remove();
			}
		}
	}

}

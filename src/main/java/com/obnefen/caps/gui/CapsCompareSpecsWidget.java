/*
 * Shows a pager of specification pages, one per comparison product, on the same compare layout as
 * the curve widget, with an "N of M" text, a tab indicator and a button that opens the product on
 * the current page. Each page's specs are fetched by a background request started while the pager
 * is built. Results fill the page's scroll container through CapsSpecsExpandableViewHelper, and a
 * failure shows a no-data dialog. The pager always starts on the first page.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.soldarel.go.R;
import com.obnefen.caps.CapsProductOpener;
import com.obnefen.caps.StatusHandler;
import com.obnefen.caps.model.PersistentProduct;
import com.obnefen.caps.model.ProductSpecs;
import com.obnefen.caps.requests.ProductSpecsRequest;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.HelpOverlayContents;
import com.obnefen.r10k.gui.R10kDialog;

import java.util.List;

public class CapsCompareSpecsWidget extends CapsGuiWidget {
	private static final String TAG = "CapsCompareSpecsWidget";
	
	/**
	 * Set in showAsRootWidget before any item view is built, because getViewForProduct inflates
	 * with it.
	 */
	private Context context;
	private List<PersistentProduct> products;
	private ViewPager pager;
	private View view;
	private TextView currentPageIndicator;
	private ImageView button;
	
	/**
	 * widgetName goes to the base class; CapsCompareWidget passes "caps.compare.specs".
	 */
	public CapsCompareSpecsWidget(GuiContext gc, String widgetName, int id, List<PersistentProduct> products) {
		super(gc, widgetName, id);
		this.products = products;
	}
	
	@Override
	public String getTopTitle(Context context) {
		return context.getString(R.string.caps_compare_specs);
	}
	
	@Override
	public String getTrackingStringInEnglish(Context ctx) {
		return mapStringToTrackingStringInEnglish(ctx, R.string.caps_compare_specs);
	}
	
	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
		HelpOverlayContents map = super.getShowAsRootHelpMap(ctx);
		map.put(view, R.string.helptitle_caps_compare_specs_view, R.string.help_caps_compare_specs_view);
		map.put(button, R.string.helptitle_caps_curve_view_compare_open_product, R.string.help_caps_curve_view_compare_open_product);
		return map;
	}
	
	@Override
	public boolean skipWidgetOnReturn() { return true; }
	
	@Override
	public void showAsRootWidget(ViewGroup root) {
		Context context = root.getContext();
		this.context = context;
		// Inflating with root as parent attaches the layout and returns root, so later lookups
		// search the whole root.
		this.view = LayoutInflater.from(context).inflate(R.layout.caps_compare_curves_or_specs_widget, root);
		// Each getViewForProduct call starts that product's spec request, so every request is
		// issued before the pager is attached.
		CapsComparePagerAdapter adapter = new CapsComparePagerAdapter();
		for (PersistentProduct product : products) {
			adapter.add(new Pair<PersistentProduct, View>(product, getViewForProduct(product)));
		}
		currentPageIndicator = (TextView) view.findViewById(R.id.caps_compare_curves_or_specs_text_indicator);
		button = (ImageView) view.findViewById(R.id.caps_compare_curves_or_specs_button);
		TabLayout tabLayout = (TabLayout) view.findViewById(R.id.caps_compare_curves_or_specs_indicator);
		// The lambda parameter named view hides the field of the same name; neither is used
		// inside.
		button.setOnClickListener(view -> {
				int index = pager.getCurrentItem();
				PersistentProduct product = products.get(index);
				String pumpSystemId = product.getPumpSystemId();
				// Unlike the curve widget, this passes the product's stored CapsFrequency and no
				// flow or head.
				CapsProductOpener.openProductViewFor(pumpSystemId, gc, CapsCompareSpecsWidget.this, product.getCapsFrequency());
			});	
		pager = (ViewPager)view.findViewById(R.id.caps_compare_curves_or_specs_pager);
		pager.setAdapter(adapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				updateCurrentPageIndicator();
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
			
			@Override
			public void onPageScrollStateChanged(int state) {}
		});
		tabLayout.setupWithViewPager(pager);
		// The pager starts on page 0 without firing onPageSelected, so the text is set once here,
		// for example "1 <of> 3".
		updateCurrentPageIndicator();
	}
	
	/**
	 * Needs pager and context set, so it is only valid after showAsRootWidget has assigned them.
	 */
	private void updateCurrentPageIndicator() {
		StringBuilder completeString = new StringBuilder();
		completeString.append(pager.getCurrentItem() + 1).append(" ");
		completeString.append(context.getString(R.string.caps_pumpCurveModalDialog_of)).append(" ");
		completeString.append(products.size());
		currentPageIndicator.setText(completeString.toString());
	}
	
	private View getViewForProduct(PersistentProduct product) {
		LayoutInflater inflater = LayoutInflater.from(context);
		Log.d(TAG, "Getting view for product " + product);
		// Inflated without a parent so the pager adapter can attach it later.
		View container = inflater.inflate(R.layout.caps_compare_specs_item, null);
		ViewGroup dataContainer = (ViewGroup) container.findViewById(R.id.caps_specs_scrollview_container);
		getDataForProduct(dataContainer, product);
		return container;
	}
	
	/**
	 * Fills the given scroll container asynchronously with the specs found for the product's pump
	 * system id.
	 */
	private void getDataForProduct(final ViewGroup container, final PersistentProduct product) {
		ProductSpecsRequest req = new ProductSpecsRequest(gc.getCapsContext());
		req.setPumpSystemId(product.getPumpSystemId());
		
		StatusHandler statusHandler = new StatusHandler() { 
			
			@Override
			public void success(Object res) {
				ProductSpecs ps = (ProductSpecs)res;
				Log.d(TAG, "dataList for " + product + " was found");
				// A null result leaves the page with its inflated contents.
				if (ps != null) {
					CapsSpecsExpandableViewHelper.populateContainer(container, ps);
				}
			}
			
			@Override
			public void error(Exception e) {
				Log.d(TAG, "Error finding project item: ", e);
				// Each failed product opens its own dialog, so several failures stack several
				// dialogs.
				R10kDialog dialog = gc.createDialog();
				dialog.setTitle(R.string.caps_search_number_no_data_title);
				dialog.setText(R.string.caps_search_number_no_data_message);
				dialog.setYesButtonText(R.string.general_ok);
				dialog.show();
			}
			
			// A cancelled request leaves the page as inflated.
			@Override
			public void cancelled() {}
		};
		req.setNonBlocking(false);
		gc.doCapsBackgroundRequest(req, statusHandler, this, product);
		
	}
	
}

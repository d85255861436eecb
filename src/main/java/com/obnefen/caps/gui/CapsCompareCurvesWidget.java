/*
 * Shows a swipeable pager of pump curve images, one page per comparison product, with an "N of M"
 * text, a tab indicator and a button that opens the product on the current page. When the widget
 * is shown, showAsRootWidget inflates the shared compare layout and builds one item view per
 * product, starting a background product request for each. On success with a curve, an imaging URL
 * is built and the image downloader fills that item's ImageView; otherwise the item's error view
 * replaces the image. The optional flow and head values go into both the curve image request and
 * the product opener, and setCurrentIndex must be called before showing to choose the starting
 * page.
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
import com.obnefen.caps.CapsFrequency;
import com.obnefen.caps.CapsProductOpener;
import com.obnefen.caps.StatusHandler;
import com.obnefen.caps.model.PersistentProduct;
import com.obnefen.caps.requests.ImagingRequest;
import com.obnefen.caps.requests.ProductRequest;
import com.obnefen.caps.responses.Product;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.HelpOverlayContents;

import java.util.List;

public class CapsCompareCurvesWidget extends CapsGuiWidget {
	private static final String TAG = "CapsCompareCurvesWidget";
	/**
	 * Width and height in pixels sent with every curve imaging request.
	 */
	private static final int IMAGE_WIDTH  = 569;
	private static final int IMAGE_HEIGHT = 398;

	/**
	 * Set in showAsRootWidget and read by getViewForProduct, updateCurrentPageIndicator and
	 * onSuccess, so none of them may run before the widget is shown.
	 */
	private Context context;
	private CapsComparePagerAdapter adapter;
	private List<PersistentProduct> products;
	private ViewPager pager;
	private View view;
	private TextView currentPageIndicator;
	private ImageView button;

	/**
	 * Starting page for the pager; zero unless setCurrentIndex runs before showAsRootWidget, and
	 * page changes made later are not written back here.
	 */
	private int currentIndex;
	/**
	 * Optional operating point; null leaves out the Q and H parameters of the imaging request and
	 * is handed unchanged to the product opener.
	 */
	private Double flow, head;
	
	/**
	 * Builds the widget without an operating point, so flow and head stay null.
	 */
	public CapsCompareCurvesWidget(GuiContext gc, int id, List<PersistentProduct> products) {
		this(gc, id, products, null, null);
	}

	public CapsCompareCurvesWidget(GuiContext gc, int id, List<PersistentProduct> products, Double flow, Double head) {
		super(gc, TAG, id);
		this.products = products;
		this.currentIndex = 0;
		this.flow = flow;
		this.head = head;
	}
	
	@Override
	public R10kActionBar getActionBar(R10kActionBar defBar) {
		return super.getActionBar(defBar);
	}
	
	@Override
	public String getTopTitle(Context context) {
		return context.getString(R.string.caps_compare_curves);
	}
	
	@Override
	public String getTrackingStringInEnglish(Context ctx) {
		return mapStringToTrackingStringInEnglish(ctx, R.string.caps_compare_curves);
	}
	
	@Override
	public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
		HelpOverlayContents map = super.getShowAsRootHelpMap(ctx);
		map.put(view, R.string.helptitle_caps_curve_view_compare, R.string.help_caps_curve_view_compare);
		map.put(button, R.string.helptitle_caps_curve_view_compare_open_product, R.string.help_caps_curve_view_compare_open_product);
		return map;
	}
	
	@Override
	public boolean skipWidgetOnReturn() { return true; }
	
	@Override
	public void showAsRootWidget(ViewGroup root) {
		Context context = root.getContext();
		this.context = context;
		// With a non-null parent, inflate attaches the layout to root and returns root, so the
		// lookups below search the whole root.
		view = LayoutInflater.from(context).inflate(R.layout.caps_compare_curves_or_specs_widget, root);
		currentPageIndicator = (TextView) view.findViewById(R.id.caps_compare_curves_or_specs_text_indicator);
		button = (ImageView) view.findViewById(R.id.caps_compare_curves_or_specs_button);
		TabLayout tabLayout = (TabLayout) view.findViewById(R.id.caps_compare_curves_or_specs_indicator);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pager position indexes products directly because the adapter was filled in
				// list order.
				int index = pager.getCurrentItem();
				PersistentProduct product = products.get(index);
				CapsFrequency frequency = null;
				// Any frequency text other than exactly "50Hz" or "60Hz", null included, leaves
				// frequency null for the opener.
				if ("50Hz".equals(product.getFrequency())) {
					frequency = CapsFrequency.FREQUENCY_50;
				} else if ("60Hz".equals(product.getFrequency())) {
					frequency = CapsFrequency.FREQUENCY_60;
				}
				String pumpSystemId = product.getPumpSystemId();
				CapsProductOpener.openProductViewFor(pumpSystemId, gc, CapsCompareCurvesWidget.this, flow, head, frequency);
			}
		});	
		// Building each item view here also starts its product request, so showing n products
		// issues n requests while the pager is filled.
		adapter = new CapsComparePagerAdapter();
		for (PersistentProduct product : products) {
			adapter.add(new Pair<PersistentProduct, View>(product, getViewForProduct(product)));
		}
		pager = (ViewPager)view.findViewById(R.id.caps_compare_curves_or_specs_pager);
		pager.setAdapter(adapter);
		// Called after setAdapter so the pager has pages to select.
		pager.setCurrentItem(currentIndex);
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
		// The listener was added after setCurrentItem, so the starting page is written here; with
		// currentIndex 2 and five products the text reads "3 <of> 5".
		updateCurrentPageIndicator();
	}
	
	/**
	 * Only read in showAsRootWidget, so calling it after the widget is shown does not move the
	 * pager.
	 */
	public void setCurrentIndex(int index) {
		this.currentIndex = index;
	}
	
	/**
	 * Joins position plus one, the localized "of" word and the product count; page index 0 of 4
	 * products gives "1 <of> 4".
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
		// Inflated without a parent so the pager adapter can attach it when the page is shown.
		View container = inflater.inflate(R.layout.caps_compare_curves_item, null);
		ImageView img = (ImageView)container.findViewById(R.id.caps_compare_curves_item_img);
		getDataForProduct(img, product);
		return container;
	}

	/**
	 * Looks up the product by pump system id in the background; the handler below either starts
	 * the curve download or shows the error view for this item.
	 */
	private void getDataForProduct(final ImageView img, final PersistentProduct product) {
		StatusHandler statusHandler = new StatusHandler() {
			
			@Override
			public void success(Object res) {
				Log.d(TAG, "We got a result for " + product + " prod#: " + product.getProductNumber());				
				onSuccess((Product)res, img, product);
			}
			
			// Failures show the error view in place of the image; cancellations are ignored, so the
			// item keeps its initial layout.
			@Override
			public void error(Exception e) {
				Log.d(TAG, "Request failed for " + product, e);
				// Relies on the image's direct parent holding the error view.
				ViewGroup container = (ViewGroup) img.getParent();
				container.findViewById(R.id.caps_compare_curves_item_error).setVisibility(View.VISIBLE);
				img.setVisibility(View.GONE);
			}
			

			@Override
			public void cancelled() {}
		};
		
		ProductRequest req = new ProductRequest(gc.getCapsContext());
		req.setPumpSystemId(product.getPumpSystemId());
		req.setNonBlocking(false);
		Log.d(TAG, "performing request: " + req);		
		gc.doCapsBackgroundRequest(req, statusHandler, this, product);
	}

	/**
	 * Only a response that carries a curve leads to an image download; every other response shows
	 * the item's error view.
	 */
	private void onSuccess(Product avail, ImageView img, final PersistentProduct product) {
		String productNumber = product.getProductNumber();
		Log.d(TAG, "Entered on Success with response " + avail + " and prodNr: " + productNumber + " having hasCurve=" + (avail.getCurve() != null));
		if (avail.getCurve() != null) {
			Log.d(TAG, "Got a curve for " + product + " starting the download");
			ImagingRequest imaging = new ImagingRequest(gc.getCapsContext());
			imaging.setFrequency(product.getCapsFrequency());
			imaging.setHeight(IMAGE_HEIGHT);
			imaging.setWidth(IMAGE_WIDTH);
			imaging.setType(ImagingRequest.Type.CURVE);
			// Product numbers longer than eight characters are cut to their first eight, so
			// "1234567890" is sent as "12345678".
			imaging.setProductNumber((productNumber.length()>8) ? productNumber.substring(0, 8) : productNumber);
			// String.valueOf uses Java's default Double formatting, so a flow of 12 is sent as
			// "12.0".
			if (flow != null) imaging.setQ(String.valueOf(flow));
			if (head != null) imaging.setH(String.valueOf(head));
			String url = imaging.getUrl();
			img.setTag(context.getString(R.string.caps_qh_curve));
			// The downloader receives the target ImageView and writes the image into it itself.
			gc.getImageDownloader().download(url, img);
		}
		else {
			ViewGroup container = (ViewGroup) img.getParent();
			View error = container.findViewById(R.id.caps_compare_curves_item_error);
			error.setVisibility(View.VISIBLE);
			img.setVisibility(View.GONE);
		}
	}


}

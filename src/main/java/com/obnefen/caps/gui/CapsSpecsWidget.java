/*
 * Shows a product's specifications: it fetches them in the background for the product's pump
 * system id and hands the result to CapsSpecsExpandableViewHelper, which builds collapsible groups
 * in the scroll container. On failure it logs the error and shows a no-data dialog, and
 * cancellation does nothing.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.caps.StatusHandler;
import com.obnefen.caps.model.ProductSpecs;
import com.obnefen.caps.requests.ProductSpecsRequest;
import com.obnefen.caps.responses.Product;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10kDialog;

public class CapsSpecsWidget extends CapsGuiWidget {

	private final Product product;

	public CapsSpecsWidget(GuiContext gc, int id, Product product) {
		super(gc, "CapsSpecsWidget", id);
		this.product = product;
	}

	@Override
	public R10kActionBar getActionBar(R10kActionBar ab) {
		return super.getActionBar(ab);
	}

	@Override
	public String getTopTitle(Context c) {
		return c.getString(R.string.caps_productView_specifications_title);
	}

	@Override
	public String getTrackingStringInEnglish(Context ctx) {
		return mapStringToTrackingStringInEnglish(ctx, R.string.caps_productView_specifications_title);
	}

	@Override
	public void showAsRootWidget(final ViewGroup rootLayout) {
		// Base setup runs before this widget's layout is inflated into the same root.
		super.showAsRootWidget(rootLayout);
		inflateViewGroup(R.layout.caps_specs_widget, rootLayout);
		ProductSpecsRequest req = new ProductSpecsRequest(gc.getCapsContext());


		req.setPumpSystemId(product.getPumpSystemId());
		TrackerUtils.getTrackerInstance().trackPage("specificationsShown");
		StatusHandler sh = new StatusHandler() {
			@Override
			public void success(Object response) {
				ProductSpecs productSpecs = ((ProductSpecs) response);
				// The container is looked up only when the response arrives, inside the layout
				// inflated above.
				ViewGroup parentView = (ViewGroup) rootLayout.findViewById(R.id.caps_specs_scrollview_container);
				CapsSpecsExpandableViewHelper.populateContainer(parentView, productSpecs);
			}

			@Override
			public void error(Exception e) {
				Log.e("CapsSpecsWidget", "Product specifications request failed", e);
				R10kDialog dialog = gc.createDialog();
				dialog.setTitle(R.string.caps_search_number_no_data_title);
				dialog.setText(R.string.caps_search_number_no_data_message);
				dialog.setYesButtonText(R.string.general_ok);
				dialog.show();
			}

			@Override
			public void cancelled() {

			}
		};
		// The flag is set before the request is submitted on the next line, so the request goes
		// out with it.
		req.setNonBlocking(false);
		gc.doCapsBackgroundRequest(req, sh, this, null);

	}
}

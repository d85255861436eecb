/*
 * Shows the quotation text for one product. When displayed, it inflates a layout holding a
 * WebView, sends a tracking event, and requests the quotation for the product's pump system id as
 * a background request. On success the returned HTML is loaded into the WebView, while
 * cancellation and errors leave the WebView unchanged.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.caps.StatusHandler;
import com.obnefen.caps.requests.ProductQuotationRequest;
import com.obnefen.caps.responses.Product;
import com.obnefen.caps.responses.QuotationText;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;

public class CapsQuotationTextWidget extends CapsGuiWidget {

    private final Product product;

	public CapsQuotationTextWidget(GuiContext gc, int number, Product product) {
		super(gc, "CapsQuotationTextWidget", number);
		this.product = product;
	}

	@Override
	public R10kActionBar getActionBar(R10kActionBar defaultBar) {
		// Only delegates, so the default action bar is kept.
		return super.getActionBar(defaultBar);
	}

	@Override
	public String getTopTitle(Context context) {
		return context.getString(R.string.caps_productView_quotationText_title);
	}

	@Override
	public String getTrackingStringInEnglish(Context context) {
		return mapStringToTrackingStringInEnglish(context, R.string.caps_productView_quotationText_title);
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		ViewGroup wrapper = inflateViewGroup(R.layout.caps_quotationtext_widget, rootLayout);
		
		// The base class is given the inflated wrapper instead of rootLayout.
		super.showAsRootWidget(wrapper);

        final WebView webView = (WebView) wrapper.findViewById(R.id.caps_quotationtext_text);
        TrackerUtils.getTrackerInstance().trackPage("quotationTextShown");

        ProductQuotationRequest req = new ProductQuotationRequest(gc.getCapsContext());
        req.setPumpSystemId(product.getPumpSystemId());
        StatusHandler handler = new StatusHandler() {
            @Override
            public void success(Object res) {
                QuotationText data = (QuotationText)res;
                // The result is cast to QuotationText, so any other result type throws
                // ClassCastException. With a null base URL, relative links in the HTML are not
                // resolved against any base.
                webView.loadDataWithBaseURL(null, data.getText(), "text/html", "UTF-8", null);
            }

            @Override
            public void cancelled() {

            }

            @Override
            public void error(Exception e) {

            }
        };
		req.setNonBlocking(false);
        gc.doCapsBackgroundRequest(req, handler, this, null);
	}
}

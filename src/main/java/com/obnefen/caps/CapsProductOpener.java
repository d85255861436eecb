/*
 * Opens a product detail screen by sending a background request through the GuiContext and handing
 * its result to one shared status handler. A product is looked up either directly by pump system
 * id, or in two chained steps where a product number is first resolved to pump system ids and the
 * first id feeds a product request. On success the handler builds the product view widget, chooses
 * its frequency and enters it; on error it shows a no-data dialog. Two static fields, shared by
 * every call, remember the last opened product and the frequency in effect when it was first
 * opened.
 */
package com.obnefen.caps;

import android.util.Log;

import com.soldarel.go.R;
import com.obnefen.caps.gui.CapsGuiWidget;
import com.obnefen.caps.gui.CapsProductViewWidget;
import com.obnefen.caps.gui.CapsSearchWidget;
import com.obnefen.caps.requests.ProductRequest;
import com.obnefen.caps.requests.PumpSystemIdRequest;
import com.obnefen.caps.requests.Request;
import com.obnefen.caps.responses.Product;
import com.obnefen.caps.responses.PumpSystemId;
import com.obnefen.r10k.R10kHomeScreen;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.R10kDialog;

import java.util.List;

public class CapsProductOpener {
    private static final String TAG = "CapsProductViewOpener";
    /**
     * Replaced only when a successful lookup returns a product that is not equal to this one, so
     * reopening the same product leaves it and the remembered frequency untouched.
     */
    private static Product lastProduct;
    /**
     * Taken from the caps context when a new product is first opened, so reopening that product
     * keeps this frequency even if the context frequency has changed since.
     */
    private static CapsFrequency lastOpenFrequency;

	public static void openProductViewFor(String pumpSystemId, GuiContext gc, CapsGuiWidget childWidget) {
		// Passes null flow and head, which in turn means no override frequency, so the remembered
		// frequency is used.
		openProductViewFor(pumpSystemId, gc, childWidget, (Double)null, (Double)null);
	}
	
	public static void openProductViewFor(final String pumpSystemId, final GuiContext gc, final CapsGuiWidget childWidget, final CapsFrequency frequency) {
		openProductViewFor(pumpSystemId, gc, childWidget, null, null, frequency);
	}
	
    private static String getTrackingTitleFor(GuiWidget childWidget) {        
        return childWidget.getTrackingStringInEnglish(R10kHomeScreen.getInstance());
    }

    public static Product getLastOpenedProduct() {
        return lastProduct;
    }

	private static StatusHandler createHandler(final GuiContext gc, final GuiWidget childWidget, final Double flow, final Double head, final String trackingString, final CapsFrequency frequency, final CapsSearchWidget.TrackingCallback trackingCallback) {
		return new StatusHandler() {
            
            public void success(Object res) {
                Log.d(TAG, "project item was found");
                if (trackingCallback != null) {
                    trackingCallback.success();
                }

                Product product = (Product)res;
                
                // The view id is offset from the calling widget's id, for example a child with id
                // 7 yields 1007.
                CapsProductViewWidget productViewWidget = new CapsProductViewWidget(gc, "caps product view", childWidget.getId()+1000, flow, head, trackingString);

                // On the first success lastProduct is null, so the product is always recorded and
                // the current context frequency captured.
                if (!product.equals(lastProduct)) {
                    lastProduct = product;
                    lastOpenFrequency = gc.getCapsContext().getFrequency();
                }

                // An explicit frequency wins for this view only and is never stored; without one,
                // the frequency remembered for this product applies.
                if (frequency == null) {
                    productViewWidget.setCapsFrequency(lastOpenFrequency);
                } else {
                    productViewWidget.setCapsFrequency(frequency);
                }
                productViewWidget.setProduct(product);
                
                gc.enterGuiWidget(productViewWidget);
			}
			
            public void error(Exception e) {
                Log.d(TAG, "Error finding project item: ", e);
                
                R10kDialog d = gc.createDialog();
                d.setTitle(R.string.caps_search_number_no_data_title);
                d.setText(R.string.caps_search_number_no_data_message);
                d.setYesButtonText(R.string.general_ok);
                d.show();
            }

            // Cancellation shows nothing and leaves the remembered product and frequency
            // unchanged.
            public void cancelled() {
            }
        };
	}
	
	public static void openProductViewFor(final String pumpSystemId, final GuiContext gc, final CapsGuiWidget childWidget, final Double flow, final Double head) {
	    openProductViewFor(pumpSystemId, gc, childWidget, flow, head, null);
	}
	
	public static void openProductViewFor(final String pumpSystemId, final GuiContext gc, final CapsGuiWidget childWidget, final Double flow, final Double head, CapsFrequency overrideCapsFrequency) {        
        // The tracking title is computed before the request is sent and is carried into the
        // handler for the product view.
        gc.doCapsBackgroundRequest(openProductViewForRequest(pumpSystemId, gc), createHandler(gc, childWidget, flow, head, getTrackingTitleFor(childWidget), overrideCapsFrequency, null), childWidget, null);
	}

    public static Request openProductViewForRequest(String pumpSystemId, final GuiContext gc) {
        ProductRequest req = new ProductRequest(gc.getCapsContext());
        req.setPumpSystemId(pumpSystemId);
        req.setNonBlocking(false);
        return req;
    }
    
    public static void openProductViewForByProductNumber(String productNumber, final GuiContext gc, final GuiWidget childWidget, CapsSearchWidget.TrackingCallback trackingCallback) {
        // first get pump system id
        PumpSystemIdRequest req1 = new PumpSystemIdRequest(gc.getCapsContext());
        req1.setProductNumber(productNumber);
        req1.setNonBlocking(false);

        // then get product view
        ChainRequestGenerator generator = new ChainRequestGenerator() {

            @Override
            public Request generateRequest(Object res) {
                // Returns null unless the result is a non-empty list; with several ids, for
                // example [A, B], only A is used to build the product request.
                if (res != null && res instanceof List<?>) {
                    List<?> pumpSystemIds = (List<?>)res;
                    if (pumpSystemIds.size() > 0) {
                        
                        return openProductViewForRequest(((PumpSystemId)pumpSystemIds.get(0)).pumpSystemId, gc);
                    }
                }
                return null;
            }
        };
        
        req1.setGenerator(generator);
        // No flow, head or override frequency is passed, so the remembered frequency applies, and
        // the tracking callback runs before the view is built.
        gc.doCapsBackgroundRequest(req1, createHandler(gc, childWidget, null, null, getTrackingTitleFor(childWidget), null, trackingCallback), childWidget, null);
    }
}

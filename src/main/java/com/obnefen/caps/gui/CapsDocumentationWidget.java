package com.obnefen.caps.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.caps.StatusHandler;
import com.obnefen.caps.parser.Document;
import com.obnefen.caps.requests.ProductDocumentationRequest;
import com.obnefen.caps.responses.Product;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10kDialog;

import java.util.List;

/**
 * 
 * Documentation list widget of the product, shown CAPS product documents.
 * 
 */
public class CapsDocumentationWidget extends CapsGuiWidget {

	private final Product product;
	//Document types string
	public static final String INST_AND_OPS_MANUALS = "IOI,QGU";
	public static final String DATA_BOOKLETS = "DBO";
	public static final String SERVICE_INSTRUCTIONS = "SOE";
	public static final String PRODUCT_BROCHURES = "PRB";
	
	/**
	 * Constructs the widget
	 * 
	 * @param gc The GuiContext, from this widget
	 * @param id The id this widget.
	 * @param product A Product instance
	 */
	public CapsDocumentationWidget(GuiContext gc, int id, Product product) {
		super(gc, "CapsDocumentationWidget", id);

		this.product = product;
	}
	
	/** {@inheritDoc} */
	@Override 
	public R10kActionBar getActionBar(R10kActionBar actionBar){
		return super.getActionBar(actionBar);
	}

	/** {@inheritDoc} **/
	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {

		ViewGroup root = inflateViewGroup(R.layout.caps_docs_overview_widget, rootLayout);
		super.showAsRootWidget(root);
		showDocs(root,product);

	}

	/**
	 * Show the list of doc, for the product.
	 *
	 * @param root
	 *            the root layout
	 * @param product
	 *            the product to list documents for
	 */

	private void showDocs(ViewGroup root, final Product product) {

		// ------------ Install and Op Manual
		View manual = root.findViewById(R.id.caps_docs_overview_install_and_ops_manual_list_item);
		setListItem(manual, R.string.caps_productView_documentation_installationAndOperationsManual_title);
		// This page view is logged once when the overview is shown, not per click.
		TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("documentsShown", "widgetName","slideInMenu");
		manual.setOnClickListener(v -> {
			TrackerUtils.getTrackerInstance().trackEvent("installationsAndOperationsManualClicked");
			getDocuments(product.getProductNumber(), CapsDocumentationWidget.INST_AND_OPS_MANUALS, R.string.caps_productView_documentation_installationAndOperationsManual_title);
		});

		// ------------ Data booklets
		final View booklets = root.findViewById(R.id.caps_docs_overview_data_booklets_list_item);

		setListItem(booklets, R.string.caps_productView_documentation_dataBooklet_title);
		booklets.setOnClickListener(v -> {
			TrackerUtils.getTrackerInstance().trackEvent("dataBookletClicked");
			getDocuments(product.getProductNumber(), CapsDocumentationWidget.DATA_BOOKLETS, R.string.caps_productView_documentation_dataBooklet_title);
		});

		// ------------ Service instructions
		final View service = root.findViewById(R.id.caps_docs_overview_service_instructions_list_item);
		setListItem(service, R.string.caps_productView_documentation_serviceInstructions_title);
		service.setOnClickListener(v -> {
			TrackerUtils.getTrackerInstance().trackEvent("serviceInstructionsClicked");
			getDocuments(product.getProductNumber(), CapsDocumentationWidget.SERVICE_INSTRUCTIONS, R.string.caps_productView_documentation_serviceInstructions_title);
		});

		// ------------ Product brochures
		final View broch = root.findViewById(R.id.caps_docs_overview_product_brochures_list_item);

		setListItem(broch, R.string.caps_productView_documentation_brochure_title);
		broch.setOnClickListener(v -> {
			TrackerUtils.getTrackerInstance().trackEvent("productBrochureClicked");
			getDocuments(product.getProductNumber(), CapsDocumentationWidget.PRODUCT_BROCHURES, R.string.caps_productView_documentation_brochure_title);
		});
	}
	
	/**
	 * Start a background task to load the documents.
	 *
	 * @param prodNumber
	 *            Product number
	 * @param category
	 *            Document type like "IOI,QGU" or "DBO" or "SOE" or "PRB"
	 * @param titleRes
	 *            The title id of the corresponding document type.
	 */
	private void getDocuments(final String prodNumber, final String category, final int titleRes){
		
		// Only manuals and brochures log a page view. Booklets and service instructions log just
		// the click event.
		if(category.equals(CapsDocumentationWidget.INST_AND_OPS_MANUALS)){
			TrackerUtils.getTrackerInstance().trackPage("instructionsAndOperationManualShown");
		}
		else if(category.equals(CapsDocumentationWidget.PRODUCT_BROCHURES)){
			TrackerUtils.getTrackerInstance().trackPage("productBroucherShown");
		}
		ProductDocumentationRequest request = new ProductDocumentationRequest(
				gc.getCapsContext());
		request.setDocumentType(category); // Set document type
		request.setProductNumber(prodNumber);// Set product number
		StatusHandler handler = new StatusHandler() {

			@Override
			public void success(Object result) {
				// Only a List result is handled, and any other result type is ignored. Errors and
				// cancellation also leave the screen unchanged.
				if (result instanceof List<?>) {
					final List<Document> docs = (List<Document>) result;
					// A non-empty list opens the list screen titled by titleRes. An empty list
					// shows a no-documents dialog instead.
					if (docs.size() > 0) {
						gc.enterGuiWidget(new CapsDocumentListWidget(gc, titleRes, getId() + 1000, docs));
					} else {
						R10kDialog dialog = gc.createDialog();
						dialog.setText(R.string.caps_productView_documentation_noDocuments_errorText);
						dialog.setTitle(R.string.caps_productView_servicePartLists_error_title);
						dialog.setYesButtonText(R.string.caps_productView_servicePartLists_error_ok);
						dialog.show();
					}
				}
			}

			@Override
			public void error(Exception e) {
			}

			@Override
			public void cancelled() {
			}
		};
		request.setNonBlocking(false);
		gc.doCapsBackgroundRequest(request, handler, this, null);
	}

	/**
	 * Helper to setup a item to look as a list item
	 * 
	 * @param item
	 *            the layout element to setup
	 * @param title
	 *            the title resource id.
	 */
	private void setListItem(View item, int title) {

		// The item layout must contain both the title and subtitle ids. The subtitle is hidden
		// because these rows show a title only.
		TextView productTitle = (TextView) item.findViewById(R.id.caps_product_view_list_item_title);
		productTitle.setText(title);
		item.findViewById(R.id.caps_product_view_list_item_subtitle1).setVisibility(View.GONE);
	}

	/**
	 * {@inheritDoc} 
	 **/
	@Override
	public String getTopTitle(Context context) {
		return context.getString(R.string.caps_productView_documentation_title);
	}
	
	/**
	 * {@inheritDoc} 
	 **/
	@Override
	public String getTrackingStringInEnglish(Context context) {
		return mapStringToTrackingStringInEnglish(context, R.string.caps_productView_documentation_title);
	}
}

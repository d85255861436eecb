/*
 * Shows the saleable products that match one product name and hierarchy code in a list, loaded by
 * a single background request once the widget is shown as root. showAsRootWidget inflates the
 * layout, wires two click listeners into a CapsResultAdapter and only then calls getData, whose
 * success handler appends the results to that adapter. The adapter is the shared state that the
 * curve comparison path reads back. A row click tracks the choice and opens the product view for
 * the entry's pump system id, while the second listener builds a list from every loaded row and
 * opens CapsCompareCurvesWidget at the clicked row.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.caps.CapsProductOpener;
import com.obnefen.caps.StatusHandler;
import com.obnefen.caps.model.PersistentProduct;
import com.obnefen.caps.requests.ProductNameResultGridRequest;
import com.obnefen.caps.responses.ResultGrid;
import com.obnefen.caps.responses.ResultGridEntry;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.HelpOverlayContents;

import java.util.ArrayList;
import java.util.List;

/**
 * This widget displays a list of products which match the search criteria.
 * <p>
 * Clicking on a list item with <b>open the product detail view</b> for the selected product.
 * A curve icon will add clicks on this icon will open the <b>curve comparison widget</b> which also
 * acts as a detail view.
 */
public class CapsResultGridListWidget extends CapsGuiWidget implements OnListItemClicked<ResultGridEntry> {
    /**
     * Created in showAsRootWidget and null until then, so getData and onItemClickedToOpenGraph
     * must only run after the widget has been shown.
     */
    CapsResultAdapter<ResultGridEntry> adapter = null;
    /**
     * Serves as the title, as the searched product name and, lower-cased, in selection tracking;
     * trackResultState skips tracking when it is null.
     */
    private final String prodName;
    private final String prodHierarchy;
    /**
     * Set in showAsRootWidget; getShowAsRootHelpMap adds no row entries while it is still null.
     */
    private ListView listView;


    public CapsResultGridListWidget(GuiContext gc, int id, String prodName, String prodHierarchy) {
        super(gc, "CapsResultGridListWidget", id);
        this.prodName = prodName;
        this.prodHierarchy = prodHierarchy;
    }


    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar) {
        return super.getActionBar(defBar);
    }

    @Override
    public String getTopTitle(Context context) {
        return prodName;
    }


    @Override
    public String getTrackingStringInEnglish(Context ctx) {
        return mapStringToTrackingStringInEnglish(ctx, R.string.caps_catalog_title);
    }


    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context ctx) {
        HelpOverlayContents helpMap = super.getShowAsRootHelpMap(ctx);
        if (listView != null) {
            // Only rows currently attached as children of the list get entries, and each one gets
            // two: its help area and its icon.
            for (int i = 0; i < listView.getChildCount(); i++) {
                View item = listView.getChildAt(i);
                helpMap.put(item.findViewById(R.id.caps_result_item_help_area), R.string
                                .helptitle_caps_sizing_select_results,
                        R.string.help_caps_sizing_select_results);
                helpMap.put(item.findViewById(R.id.caps_result_item_icon), R.string.helptitle_caps_open_curve_view,
                        R.string.help_caps_open_curve_view);
            }
        }
        return helpMap;
    }


    @Override
    public void showAsRootWidget(ViewGroup topViewflipper) {
        Context c = topViewflipper.getContext();

        // The layout is inflated into the flipper first, and the base class then receives the
        // inflated root rather than the flipper.
        ViewGroup rootView = inflateViewGroup(R.layout.caps_product_catalog_list_widget, topViewflipper);
        super.showAsRootWidget(rootView);
        listView = rootView.findViewById(R.id.caps_product_catalogue_list_list);

        // Row click path: tracks the selection, sends the catalogue event with the entry's product
        // number and opens the detail view by pump system id.
        OnListItemClicked<ResultGridEntry> listener = new OnListItemClicked<ResultGridEntry>() {
            @Override
            public void onItemClicked(ResultGridEntry positionInList) {
                trackResultState();
                trackCatalogueEvent(38, null, null, null, null, positionInList.getProductNumber());
                CapsProductOpener.openProductViewFor(positionInList.getPumpSystemId(),
                        gc,
                        CapsResultGridListWidget.this, null, null);
            }
        };

        // Second click path: the same tracking as a row click, then the curve comparison for all
        // loaded rows.
        OnListItemClicked<ResultGridEntry> curveComparisonlistener = new OnListItemClicked<ResultGridEntry>() {
            @Override
            public void onItemClicked(ResultGridEntry positionInList) {
                trackResultState();
                trackCatalogueEvent(38, null, null, null, null, positionInList.getProductNumber());
                onItemClickedToOpenGraph(positionInList);
            }
        };

        // CapsResultProductInputResultGrid tells the adapter how to read name, number, phase,
        // voltage, frequency and comment from each ResultGridEntry.
        adapter = new CapsResultAdapter<ResultGridEntry>(c, 0, listener, curveComparisonlistener,
                new CapsResultProductInputResultGrid());
        listView.setAdapter(adapter);
        // The request is sent only after the adapter exists, because the success handler adds
        // straight into it.
        getData();
    }

    /**
     * Builds a search over the SALEABLE domain for this name and hierarchy code, capped at 25 hits
     * with non-blocking turned off, and hands it to the GUI context to run in the background.
     */
    private void getData() {
        ProductNameResultGridRequest prodRequest = new ProductNameResultGridRequest(gc.getCapsContext());
        prodRequest.setSearchDomain("SALEABLE");
        prodRequest.setProductName(prodName);
        prodRequest.setProductHierarchyCode(prodHierarchy);
        prodRequest.setMaxHits(25);
        prodRequest.setNonBlocking(false);

        StatusHandler handler = new StatusHandler() {
            @Override
            public void success(Object res) {
                // Entries are appended to any rows already present. A null or non-ResultGrid
                // result, an error and a cancellation all leave the list unchanged.
                if (res != null && res instanceof ResultGrid) {
                    ResultGrid result = (ResultGrid) res;
                    adapter.addAll(result.getEntries());
                }
            }

            @Override
            public void error(Exception e) {

            }

            @Override
            public void cancelled() {

            }
        };
        gc.doCapsBackgroundRequest(prodRequest, handler, this, null);
    }

    /**
     * Opens the product view for the entry's pump system id directly, without the tracking done by
     * the listeners built in showAsRootWidget.
     */
    @Override
    public void onItemClicked(final ResultGridEntry res) {
        CapsProductOpener.openProductViewFor(res.getPumpSystemId(), gc, CapsResultGridListWidget.this);
    }

    /**
     * Reports the end of variant selection with the lower-cased product name, and does nothing
     * when no name was given.
     */
    private void trackResultState() {
        if (prodName != null)
            AdobeTracker.getInstance().trackAdobeSelectedProductVariantEnd(prodName.toLowerCase());
    }

    /**
     * Copies every loaded row, not only the clicked one, into a PersistentProduct with pump system
     * id, number and name, leaving the other three fields null.
     */
    public void onItemClickedToOpenGraph(final ResultGridEntry res) {

        List<PersistentProduct> products = new ArrayList<PersistentProduct>();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            ResultGridEntry item = adapter.getItem(i);
            products.add(new PersistentProduct(item.getPumpSystemId(), item.getProductNumber(),
                    item.getProductName(), null, null, null));
        }
        // getPosition locates the clicked entry in the adapter; a click on the third of 25 rows
        // gives index 2, which becomes the comparison's current index.
        int indexInList = adapter.getPosition(res);

        // The comparison widget's id is this widget's id plus 100, so id 7 gives 107.
        CapsCompareCurvesWidget cccw = new CapsCompareCurvesWidget(gc, getId() + 100, products);
        cccw.setCurrentIndex(indexInList);
        gc.enterGuiWidget(cccw);
    }

}

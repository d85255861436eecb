/*
 * Shows the result grid of a replacement search as a list. The first entry is built as a fixed
 * header row labelled as recommended, and the remaining entries go through a
 * CapsReplacementResultAdapter. A warning header is placed above it when any entry's comment is
 * "i". Both click handlers created in the constructor record a tracking event before acting. A row
 * click opens the product view for the entry's pump system id, while the graph icon turns all
 * entries into products and opens CapsCompareCurvesWidget positioned at the clicked entry.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.AdobeTracker;
import com.obnefen.appanalytics.Track;
import com.obnefen.caps.CapsProductOpener;
import com.obnefen.caps.model.PersistentProduct;
import com.obnefen.caps.responses.ResultGridEntry;
import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.HelpOverlayContents;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement results widget.
 *
 */
public class CapsReplacementResultWidget extends CapsGuiWidget
{
    /**
     * Stays null until showAsRootWidget inflates the layout; getShowAsRootHelpMap checks for that
     * before walking rows.
     */
    private ListView list;

    /**
     * Set only when data has at least one entry, since that is the only case that builds a
     * recommended header row.
     */
    private TextView header_recommended;

    /**
     * Entries in the order received; index 0 is shown as the recommended replacement, and the same
     * whole list feeds the compare-curves view.
     */
    private List<ResultGridEntry> data;
    /**
     * Row click and graph icon handlers handed to the adapter; both call
     * trackReplacementProductSelected first, then navigate.
     */
    private OnListItemClicked<ResultGridEntry> click;
    private OnListItemClicked<ResultGridEntry> graph;

    public CapsReplacementResultWidget(final GuiContext gc, int id, List<ResultGridEntry> data)
    {
        super(gc, "CapsReplacementResultWidget", id);

        this.data = data;
        this.click = new OnListItemClicked<ResultGridEntry>()
        {
            @Override
            public void onItemClicked(ResultGridEntry item)
            {
                trackReplacementProductSelected(item);
                CapsProductOpener.openProductViewFor(item.getPumpSystemId(), gc, CapsReplacementResultWidget.this, null, null);
            }
        };
        this.graph = new OnListItemClicked<ResultGridEntry>()
        {
            @Override
            public void onItemClicked(ResultGridEntry item)
            {
                trackReplacementProductSelected(item);
                onItemClickedToOpenGraph(item);
            }
        };
    }

    /**
     * Reports the selection to the Adobe tracker only when a product name exists, then always
     * sends a Track event with id 18 and prop/eVar 11 set to "Replacement". Prop/eVar 14 carry the
     * product number only when it is non-null, so a null item still sends the base event.
     */
    private void trackReplacementProductSelected(ResultGridEntry item) {
        if (item != null && item.getProductName() != null)
        {
            AdobeTracker.getInstance().trackAdobeSelectReplacementProduct(item.getProductName());
        }

        Track t = new Track();
        t.setEventId(18);
        t.setProp(11, "Replacement");
        t.setEvar(11, "Replacement");

        if (item != null && item.getProductNumber() != null)
        {
            t.setProp(14, item.getProductNumber());
            t.setEvar(14, item.getProductNumber());
        }
        gc.track(t);
    }

    @Override
    public R10kActionBar getActionBar(R10kActionBar defBar)
    {
        return super.getActionBar(defBar);
    }

    @Override
    public String getTopTitle(Context ctx)
    {
        return ctx.getString(R.string.caps_replacement_results_title);
    }

    @Override
    public String getTrackingStringInEnglish(Context ctx) {
        return mapStringToTrackingStringInEnglish(ctx, R.string.caps_replacement_results_title);
    }

    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context ctx)
    {
        HelpOverlayContents ret = super.getShowAsRootHelpMap(ctx);

        if (list != null)
        {
            // Only rows currently attached to the ListView are visited, header views included, so
            // help markers cover just what is on screen.
            for (int i = 0; i < list.getChildCount(); i++)
            {
                View child = list.getChildAt(i);

                // try to match recommended tag
                View holder = child.findViewWithTag("Recommended");
                // A row tagged "Recommended" gets the recommended help text; only when that tag is
                // absent is a descendant tagged "Other" looked for.
                if (holder != null)
                {
                    ret.put(holder.findViewById(R.id.caps_result_item_help_area),
                            R.string.helptitle_caps_replacement_recommended_replacement,
                            R.string.help_caps_replacement_recommended_replacement);
                }
                else
                {
                    // try to match other
                    holder = child.findViewWithTag("Other");
                    if (holder != null)
                    {
                        ret.put(holder.findViewById(R.id.caps_result_item_help_area),
                                R.string.helptitle_caps_replacement_other_replacements,
                                R.string.help_caps_replacement_other_replacements);
                    }
                }

                // match graph icon
                ret.put(child.findViewById(R.id.caps_result_item_icon),
                        R.string.helptitle_caps_open_curve_view,
                        R.string.help_caps_open_curve_view);
            }
        }

        return ret;
    }

    @Override
    public void showAsRootWidget(ViewGroup root)
    {
        Context ctx = root.getContext();
        LayoutInflater inflater = LayoutInflater.from(ctx);

        // inflate the layout
        View layout = inflater.inflate(R.layout.caps_replacement_result_widget, root);

        // find list view
        list = (ListView) layout.findViewById(R.id.caps_replacement_result_list);

        // create the adaptor
        CapsReplacementResultAdapter adaptor = new CapsReplacementResultAdapter(ctx, 0, click, graph);

        // first check the warning
        if (shouldDisplayWarning())
        {
            // The warning is inflated without a parent and added as the first header, so it sits
            // above the recommended row; both headers are added before setAdapter, the order
            // ListView required before API 19.
            View w = inflater.inflate(R.layout.caps_replacement_result_item_warning, null);
            list.addHeaderView(w);
        }

        // add the recommended item
        if (data.size() > 0)
        {
            // add element 1
            adaptor.add(data.get(0));

            // create the header
            View v = adaptor.getView(0, null, null);
            // This tag is what getShowAsRootHelpMap searches for to attach the recommended help
            // text.
            v.setTag("Recommended");
            // The adapter's own item layout is reused for the header, and its header text view is
            // made visible only on this row.
            header_recommended = ((TextView) v.findViewById(R.id.caps_result_item_header));
            header_recommended.setText(R.string.caps_replacement_results_recommended);
            header_recommended.setVisibility(View.VISIBLE);
            // The row was built by adding entry 0 to the adapter and calling getView directly; the
            // clear below removes it again, so with 3 entries the header shows entry 0 and the
            // adapter holds entries 1 and 2.
            list.addHeaderView(v);

            // clear elements
            adaptor.clear();
        }


        // add all elements except 1
        list.setHeaderDividersEnabled(false);
        // Starts at index 1 because entry 0 is already shown as the header row.
        adaptor.addAll(data.subList(1, data.size()));

        // add the adaptor to the list
        list.setAdapter(adaptor);
    }

    /**
     * Check if any of the elements has a comment with "i" value.
     * @return true if warning should be displayed
     */
    private boolean shouldDisplayWarning()
    {
        for (ResultGridEntry r : data)
        {
            // The literal is on the left, so entries with a null comment are simply skipped; the
            // loop stops at the first match.
            if ("i".equals(r.getComment()))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Open the graph widget for comparing the curves of elements in the list.
     *
     * @param topEntry - The top entry to be visible.
     */
    public void onItemClickedToOpenGraph(final ResultGridEntry topEntry)
    {
        // create list of products
        List<PersistentProduct> products = new ArrayList<>();
        for (int i = 0, n = data.size(); i < n; i++)
        {
            ResultGridEntry d = data.get(i);
            // Every entry becomes a product carrying pump system id, product number and name; the
            // last three constructor arguments are passed as null.
            products.add(new PersistentProduct(d.getPumpSystemId(), d.getProductNumber(), d.getProductName(), null, null, null));
        }

        // find current index
        int ci = data.indexOf(topEntry);

        // create widget
        CapsCompareCurvesWidget w = new CapsCompareCurvesWidget(gc, getId() + 100, products);
        // Products were built in the same order as data, so the index from indexOf
        // (ResultGridEntry equality) also points at the clicked product. The new widget's id is
        // this widget's id plus 100, e.g. 5 gives 105.
        w.setCurrentIndex(ci);

        // call the widget
        gc.enterGuiWidget(w);
    }
}

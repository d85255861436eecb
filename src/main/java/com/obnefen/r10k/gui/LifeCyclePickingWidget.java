/*
 * Shows a titled ListView whose adapter and optional header come from the caller through
 * setAdapter and setHeader, both called before showAsRootWidget. With no adapter it logs a warning
 * and finishes itself instead of showing an empty list.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soldarel.go.R;
import com.obnefen.caps.gui.CapsGuiWidget;

public class LifeCyclePickingWidget extends CapsGuiWidget {
    private static final String TAG = "CapsSizingStandardPickingWidget";
    private ListAdapter adapter;
    private String title;
    private View header;

    public LifeCyclePickingWidget(GuiContext someGuiContext, int itemId, String title) {
        super(someGuiContext, "CapsStandardPickingWidget", itemId);
        this.title = title;
    }

    @Override
    public String getTopTitle(Context context) {
        return title;
    }

    @Override
    public String getTrackingStringInEnglish(Context untranslatedContext) {
        // Tracking uses the same title shown at the top, mapped to its English form.
        return mapStringToTrackingStringInEnglish(untranslatedContext, title);
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        LayoutInflater inflater = LayoutInflater.from(rootLayout.getContext());
        View root = inflater.inflate(R.layout.life_cycle_picking_widget, rootLayout);
        ListView listView = (ListView) root.findViewById(R.id.caps_standard_picking_list);
        listView.setScrollContainer(true);

        if (adapter == null) {
            Log.w(TAG, "no adapter was set for the standard picking widget, nothing can be shown");
            gc.widgetFinished();
            return;
        }

        // The header is added before setAdapter, the order older ListView versions require for
        // header views.
        if (header != null) {
            listView.addHeaderView(header);
        }
        listView.setAdapter(adapter);
    }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
    }

    public void setHeader(View header) {
        this.header = header;
    }

}

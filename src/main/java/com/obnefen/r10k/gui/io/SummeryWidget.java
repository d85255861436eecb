/*
 * Builds a summary screen listing the key/value pairs held by the first CIOGuiContextDelegate
 * registered in the GuiContext. The constructor picks that delegate. showAsRootWidget inflates the
 * layout, wraps its body in a scroll view and passes the delegate's CIOData list to
 * inflateIOCategories. That method adds one header row, whose key text view goes to the
 * FullNameListner callback, then one sub-row per usable entry. The action bar title is reset to
 * "Summary" each time the widget gains focus.
 */
package com.obnefen.r10k.gui.io;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;

import java.util.ArrayList;

public class SummeryWidget  extends GuiWidget {
    private FullNameListner mFullNameListner;
    private CIOGuiContextDelegate gcd;

    public SummeryWidget(GuiContext gc, String widgetName, int symbolImageResource,FullNameListner fullNameListner) {
        // The widgetName argument is ignored; the base widget is always named "Summary".
        super(gc, "Summary", symbolImageResource);
        this.mFullNameListner = fullNameListner;
        // Only the first delegate that is a CIOGuiContextDelegate is kept; if none is registered,
        // gcd stays null.
        for (GuiContextDelegate delegate: gc.getListDelegate()) {
            if (delegate instanceof CIOGuiContextDelegate) {
                gcd = (CIOGuiContextDelegate) delegate;
                break;
            }
        }
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        rootLayout.getContext();
        ViewGroup ioLayout =  inflateViewGroup(R.layout.summery_widget, rootLayout);
        ViewGroup scrollView = makeScrollView((ViewGroup) ioLayout.findViewById(R.id.summary_body_layout));
        inflateIOCategories(gcd.getCIODataList(),scrollView);
    }
    private  void inflateIOCategories(ArrayList<CIOData> category,ViewGroup root) {
        ViewGroup ioLayout = inflateViewGroup(R.layout.general_horizontal_clickable_list, root);
        TextView textView_Key = (TextView) ioLayout.findViewById(R.id.general_horizontal_list_key);
        textView_Key.setTextColor(ContextCompat.getColor(textView_Key.getContext(), R.color.textWhite));
        TextView textView_Value = (TextView) ioLayout.findViewById(R.id.general_horizontal_list_value);
        textView_Value.setVisibility(View.GONE);
        // The header key text is not set here; the callback receives the view and decides what it
        // shows.
        mFullNameListner.fullNameListener(textView_Key);


        LinearLayout contentDescription = (LinearLayout) ioLayout.findViewById(R.id.content_description);
        contentDescription.setVisibility(View.VISIBLE);
        for (int isize = 0; isize < category.size(); isize++) {
            CIOData kd = category.get(isize);
           // Entries with a null or empty key or value are skipped, so an empty list or all-blank
           // entries leave only the header row. For example, key "Mode" with value "Auto" appears
           // as "Mode:" above "Auto".
           if(!TextUtils.isEmpty(kd.getKey()) && !TextUtils.isEmpty(kd.getValue()))
             {
                 ViewGroup itemLayout = inflateViewGroup(R.layout.general_title_sub_list_item, contentDescription);
                 TextView textView_name = (TextView) itemLayout.findViewById(R.id.general_horizontal_list_title);
                 TextView textView_description = (TextView) itemLayout.findViewById(R.id.general_horizontal_list_sub);
                 textView_name.setText(kd.getKey() + ":");
                 textView_description.setText(kd.getValue());

             }

        }

    }


    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();

        gc.updateActionBarTitle("Summary");

    }
}

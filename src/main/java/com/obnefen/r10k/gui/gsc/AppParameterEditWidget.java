/*
 * Shows a list of PropertyInfo entries on a wheel picker, starting at a given index, and reports
 * the choice as the chosen entry's PropertieId through the callback. showAsRootWidget must run
 * first: it fills the list the wheel shows, creates the wheel and sets linearLayout, which
 * handleSetClicked and the help map depend on. Both the wheel's set action and the OK button end
 * in handleSetClicked. Pressing back only finishes the widget and never calls the callback.
 */
package com.obnefen.r10k.gui.gsc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldarel.go.R;
import com.obnefen.caps.gui.OnListItemClicked;
import com.obnefen.r10k.gsc.PropertyInfo;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HelpOverlayContents;
import com.obnefen.r10k.gui.WheelView;

import java.util.ArrayList;
import java.util.List;

public class AppParameterEditWidget extends GuiWidget {

    public AppParameterEditWidget(GuiContext gc, String widgetName, int titleId, List<PropertyInfo> parameterList, int equalIndex,
                                  String taostTitle, OnListItemClicked<Integer> cb) {
        super(gc, widgetName, titleId);
        propertyinfo = parameterList;
        title = taostTitle;
        receivepropertyinfo = new ArrayList<PropertyInfo>();
        callback = cb;
        // Stored until showAsRootWidget, where it becomes the wheel's initial position.
        selectedItem = equalIndex;
    }

    private WheelView wheelView;
    private LinearLayout linearLayout;
    private List<PropertyInfo> propertyinfo;
    /**
     * Copy of propertyinfo that backs the wheel adapter, so wheel positions index this list.
     */
    private List<PropertyInfo> receivepropertyinfo;
    private int selectedItem;
    private String title;
    private OnListItemClicked<Integer> callback;


    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public String getTopTitle(Context ctx) {
        return title;
    }

    @Override
    public void showAsRootWidget(ViewGroup vg) {
        for (PropertyInfo info : propertyinfo) {
            receivepropertyinfo.add((info));
        }
        wheelView = new WheelView();
        WheelView.ParameterValueWheelViewAdapter wheelViewAdapter = new WheelView.ParameterValueWheelViewAdapter(vg.getContext(), receivepropertyinfo);
        wheelView.setAdapter(wheelViewAdapter);


        inflateViewGroup(R.layout.wheelwidget, vg);
        linearLayout = (LinearLayout) vg.findViewById(R.id.wheelwidget_horizontal);
        wheelView.inflateInto(linearLayout, 240);

        wheelView.setSelectedItem(selectedItem);
        wheelView.setSetHandler(() -> {
            handleSetClicked();
        });

        vg.findViewById(R.id.general_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0)
            {
                // trick the selections to be handled
                wheelView.setSelectedItem(wheelView.getSelectedItemIndex());
                handleSetClicked();
            }
        });

    }


    @Override
    public boolean onBackPressed() {
        gc.widgetFinished();
        return true;
    }
    @Override
    public HelpOverlayContents getShowAsRootHelpMap(Context c) {

        HelpOverlayContents retVal = new HelpOverlayContents();
        retVal.put(linearLayout, R.string.helptitle_gsc_parameters_value_value, R.string.help_gsc_parameters_value_value);
        return retVal;
    }

    /**
     * Converts the wheel's position to the entry at the same index in receivepropertyinfo and
     * passes that entry's PropertieId, not the position, to the callback. Example: with the wheel
     * on index 2, the id of the third entry is sent.
     */
    private void handleSetClicked()
    {
        int indexItem = wheelView.getSelectedItemIndex();

        PropertyInfo item = receivepropertyinfo.get(indexItem);
        int listIndex = item.PropertieId;
        callback.onItemClicked(listIndex);
    }



    /**
     * Adds nothing to its superclass; it only forwards the context and list.
     */
    public static class UnitStringWheelWidgetAdapter extends WheelView.ParameterValueWheelViewAdapter
    {
        public UnitStringWheelWidgetAdapter(Context context, List<PropertyInfo> parameterinfo)
        {
            super(context, parameterinfo);
        }
    }
}

/*
 * Offers a two-item wheel, Start and Stop, for a pump. It preselects the item from the current
 * pump-running measurement. Both the wheel's set action and the OK button send CMD_START or
 * CMD_STOP for the selected item as a request set. The wheel and the names list are created in
 * showAsRootWidget, so handleSetClicked relies on that call having run first. addUrisForRootWidget
 * adds the pump-running uri to the widget's value group alongside whatever the superclass adds.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SqflexStopWidget extends GuiWidget {
    /**
     * Sorted in showAsRootWidget, so index 0 is "Start" and index 1 is "Stop"; the selection
     * indexes below depend on this order.
     */
    private List<String> names;
    private WheelView wheelView = null;

    public SqflexStopWidget(GuiContext gc, String displayName, int imageResourceId) {
        super(gc, displayName, imageResourceId);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    /**
     * Shows each wheel key through mapUnitString instead of the raw key text.
     */
    public static class UnitStringWheelWidgetAdapter extends WheelView.StringUntranslatedWheelWidgetAdapter {
        public UnitStringWheelWidgetAdapter(Context context, List<String> itemNames) {
            super(context, itemNames);
        }

        @Override
        protected String getDisplayName(String key) {
            return GuiWidget.mapUnitString(context, key);
        }
    }

    @Override
    public void showAsRootWidget(ViewGroup container) {
        // Wheel picker widget init
        Set<String> namesSet = new HashSet<>();
        namesSet.add("Start");
        namesSet.add("Stop");
        List<String> namesList = new ArrayList<>(namesSet);
        // The HashSet gives no order, so sorting fixes the items as Start then Stop.
        Collections.sort(namesList);
        // Save names
        names = namesList;

        wheelView = new WheelView();
        SqflexStopWidget.UnitStringWheelWidgetAdapter adapter = new SqflexStopWidget.UnitStringWheelWidgetAdapter(container.getContext(), this.names);
        wheelView.setAdapter(adapter);
        this.inflateViewGroup(R.layout.wheelwidget, container);
        LinearLayout hwheel = (LinearLayout) container.findViewById(R.id.wheelwidget_horizontal);
        wheelView.inflateInto(hwheel, 240);
        // Init state
        LdmMeasure measureState = gc.getCurrentMeasurements().getMeasure(LdmUris.IS_PUMP_RUNNING_SQFLEX);
        // A running pump (value above 0) preselects Stop and any other value preselects Start;
        // with no measurement, the wheel keeps its default selection.
        if (measureState != null) {
            if (measureState.getScaledValue() > 0) {
                wheelView.setSelectedItem(1);
            } else {
                wheelView.setSelectedItem(0);
            }
        }
        wheelView.setSetHandler(() ->
                this.handleSetClicked()
        );
        // The ok button
        View okButton = container.findViewById(R.id.general_ok_button);
        okButton.setOnClickListener(v -> {
            this.handleSetClicked();
        });
    }

    private void handleSetClicked() {
        // The selected name picks the command, and the wheel is set to match it before the request
        // set is sent with a null second argument.
        if (names.get(wheelView.getSelectedItemIndex()).equals("Start")) {
            wheelView.setSelectedItem(0);
            LdmRequestSet ldmRequestSetStart = new LdmRequestSet();
            ldmRequestSetStart.sendCommand(LdmUris.CMD_START);
            this.gc.sendRequestSet(ldmRequestSetStart, null);
        } else {
            wheelView.setSelectedItem(1);
            LdmRequestSet ldmRequestSetStart = new LdmRequestSet();
            ldmRequestSetStart.sendCommand(LdmUris.CMD_STOP);
            this.gc.sendRequestSet(ldmRequestSetStart, null);
        }
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup valueGroup) {
        super.addUrisForRootWidget(valueGroup);
        // Adds the pump-running uri to the group, the measurement that showAsRootWidget reads to
        // preselect the wheel.
        valueGroup.addChild(LdmUris.IS_PUMP_RUNNING_SQFLEX);
    }
}

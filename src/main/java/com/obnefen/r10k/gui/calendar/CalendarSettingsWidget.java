/*
 * Shows the calendar settings menu. One row displays the night setback decrease and opens a number
 * wheel to edit it, and three more rows open the clear, store and recall screens.
 * addUrisForRootWidget registers MIXIT_TEMPERATURE_SETPOINT so the value reaches
 * valueNotificationAsRootWidget, which formats it into the subtitle view found in
 * showAsRootWidget. onClick dispatches on the tapped row's id and passes a new child widget, with
 * ids 1000 to 1003, to gc.enterGuiWidget.
 */
package com.obnefen.r10k.gui.calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.MixitNumberWheelView;
import com.obnefen.r10k.gui.ReadPumpProfileWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.WritePumpProfileWidget;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.LCLCDClass10Data;

public class CalendarSettingsWidget extends GuiWidget implements View.OnClickListener {

    /**
     * Set in showAsRootWidget and read later by valueNotificationAsRootWidget and onClick.
     */
    private Context ctx;
    private ViewGroup rootLayout;
    private TextView mNightSetbackSetpointDecrease;

    public CalendarSettingsWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public App getAppKind() {
        return App.REMOTE;
    }

    @Override
    public void onGainingFocus() {
        super.onGainingFocus();
        gc.updateActionBarTitle(name);
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        ViewGroup root = inflateViewGroup(R.layout.mixit_calendar_settings, rootLayout);
        ctx = root.getContext();
        // Stores the inflated view rather than the passed container; the parameter has the same
        // name, so this. is needed to reach the field.
        this.rootLayout = root;
        mNightSetbackSetpointDecrease = rootLayout.findViewById(R.id.setting_subtitle);
        RelativeLayout mNightsetbackLayout = rootLayout.findViewById(R.id.night_setback_layout);
        // This widget is the one listener for all four rows, and onClick tells them apart by view
        // id.
        mNightsetbackLayout.setOnClickListener(this);
        RelativeLayout mClearCalendarSettingsLayout = rootLayout.findViewById(R.id.clear_calendar_layout);
        mClearCalendarSettingsLayout.setOnClickListener(this);
        RelativeLayout mStoreCalendarSettingsLayout = rootLayout.findViewById(R.id.store_calendar_layout);
        mStoreCalendarSettingsLayout.setOnClickListener(this);
        RelativeLayout mRecallCalendarSettingsLayout = rootLayout.findViewById(R.id.recall_calendar_layout);
        mRecallCalendarSettingsLayout.setOnClickListener(this);
    }

    @Override
    public void addUrisForRootWidget(LdmValueGroup valueGroup) {
        super.addUrisForRootWidget(valueGroup);
        valueGroup.addChild(LdmUris.MIXIT_TEMPERATURE_SETPOINT);
    }

    @Override
    public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind kind) {
        super.valueNotificationAsRootWidget(measurements, kind);
        // Reads the float at (4, 0) of the setpoint object, negates it and truncates toward zero:
        // a stored -5.7 becomes 5.7 and shows as 5 followed by the Celsius unit, while a stored
        // 3.2 would show as -3.
        float value = -LCLCDClass10Data.getFloat(gc.getCurrentMeasurements(), LdmUris.MIXIT_TEMPERATURE_SETPOINT, 4, 0);
        int intValue = (int) value;
        String mNightSetbackSetpointDecrease_title = intValue + GuiWidget.mapUnitString(ctx, GuiWidget.mapStringKeyToString(ctx, "unit_degree_celsius"));
        setFormattedText(mNightSetbackSetpointDecrease, mNightSetbackSetpointDecrease_title);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the four rows match no case and do nothing.
        switch (v.getId()) {
            case R.id.night_setback_layout:
                // The wheel gets this widget's name and the setting key for the event setpoint.
                gc.enterGuiWidget(new MixitNumberWheelView(gc, name, 1000, "mixit.calendar.event_setpoint"));
                break;

            case R.id.clear_calendar_layout:
                gc.enterGuiWidget(new CalendarSettingsSubWidget(gc, name, 1001));
                break;

            case R.id.store_calendar_layout:
                gc.enterGuiWidget(new ReadPumpProfileWidget(gc, rootLayout.getContext().getString(R.string.mixit_calendar_setting_store_calendar), 1002, "true"));
                break;

            case R.id.recall_calendar_layout:
                gc.enterGuiWidget(new WritePumpProfileWidget(gc, rootLayout.getContext().getString(R.string.mixit_calendar_setting_recall_calendar), 1003, "true"));
                break;
        }
    }
}

/*
 * Shows a wheel picker of baud rates taken from the device's MIXIT_BAUDRATE measure, as one assist
 * step paired with SetpointBusConnection2Wrapper. showAsRootWidget sorts and filters the available
 * options into the wrapper's display_options list and gives that list to the wheel adapter. The
 * wrapper later reads the chosen index from the same wheelView and list. Which options are kept
 * depends on isFromGeniBusOption and on the protocol value cached in the Mixit delegate's uri
 * key-value map. In a list view the widget shows only its title and opens itself when tapped.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.WheelView;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SetpointBusConnection2UI extends GuiWidget {
    private Context mContext;
    /**
     * The device's current baud option, used only to preselect the wheel row.
     */
    private LdmOptionValue selectValue;
    /**
     * Every option the measure offers, sorted in place before filtering.
     */
    private List<LdmOptionValue> ldmOptionValues;
    private NextDisability INextDisable;
    /**
     * Shared with the wrapper: showAsRootWidget replaces its wheelView and refills its
     * display_options, and getNextStep reads both.
     */
    public SetpointBusConnection2Wrapper wrapper;
    public boolean isFromGeniBusOption;
    /**
     * First MixitGuiContextDelegate found in the context; null if there is none, and
     * setDisplayOptions reads the protocol value from it.
     */
    private MixitGuiContextDelegate gcd;

    public SetpointBusConnection2UI(GuiContext gc, String name, int id, NextDisability INextDisable,
            SetpointBusConnection2Wrapper setpointBusConnection2Wrapper, boolean isFromGeniBusOption) {
        super(gc, name, id);
        this.INextDisable = INextDisable;
        this.wrapper = setpointBusConnection2Wrapper;
        this.isFromGeniBusOption = isFromGeniBusOption;
        // The break keeps the first matching delegate when several are registered.
        for (GuiContextDelegate guiDelegate : gc.getListDelegate()){
            if (guiDelegate instanceof MixitGuiContextDelegate){
                gcd = (MixitGuiContextDelegate) guiDelegate;
                break;
            }
        }


    }

    @Override
    public App getAppKind() {
        return null;
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        mContext = rootLayout.getContext();
        // The flag is false for the GENIbus variant and true otherwise, the reverse of
        // isFromGeniBusOption.
        INextDisable.setNextDisability(!isFromGeniBusOption);
        ViewGroup myLayout = inflateViewGroup(R.layout.baud_rate_layout, rootLayout);
        // A fresh wheel goes on the wrapper so that getNextStep reads the wheel built here, not
        // the one the wrapper created itself.
        wrapper.wheelView = new WheelView();
        LinearLayout linLayout = (LinearLayout) myLayout.findViewById(R.id.baud_container);
        LinearLayout final_ok = (LinearLayout) myLayout.findViewById(R.id.final_ok);
        final_ok.setVisibility(View.GONE);


        // Adding a view which holds the wheel. The view is obtained as wheel
        inflateViewGroup(R.layout.wheelwidget, linLayout);
        LinearLayout wheel = (LinearLayout) rootLayout.findViewById(R.id.wheelwidget_horizontal);
        // If the measure is missing, display_options is not refilled, and the wheel is built from
        // whatever the list already holds, possibly nothing.
        LdmMeasure ldmMeasureOptionValue = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_BAUDRATE);

        if (ldmMeasureOptionValue != null) {
            selectValue =  ldmMeasureOptionValue.getLdmOptionValue();
            ldmOptionValues = ldmMeasureOptionValue.getAvailableOptions();
            if (ldmOptionValues != null && !ldmOptionValues.isEmpty()) {
                // The full list is sorted first, so the filtered list built from it starts out in
                // ascending order.
                compare(ldmOptionValues);
                setDisplayOptions();
            }
        }
        LdmOptionValueWheelViewAdapter adapter = new LdmOptionValueWheelViewAdapter(rootLayout.getContext(),    wrapper.display_options);
        wrapper.wheelView.setAdapter(adapter);
        wrapper.wheelView.inflateInto(wheel, 240);
        // Selects the index of the current option, or row 0 when it is null or was filtered out.
        wrapper.wheelView.setSelectedItem(getSelectedval(selectValue));


        View done = rootLayout.findViewById(R.id.general_ok_button);
        done.setVisibility(View.GONE);

    }

    /**
     * Matches by object identity (==), not by value, and falls back to 0 when there is no match.
     */
    private int getSelectedval(LdmOptionValue ldmOptionValue){
        for(int i = 0; i < wrapper.display_options.size(); i++){
            if(wrapper.display_options.get(i) == ldmOptionValue){
                return i;
            }
        }
        return 0;
    }

    /**
     * Rebuilds display_options from scratch on each call, so repeated showings never add duplicate
     * rows.
     */
    private void setDisplayOptions(){
        wrapper.display_options.clear();
        if(isFromGeniBusOption) {
            // GENIbus variant: keeps every option except the one whose value is 76800.
            for (int i = 0; i < ldmOptionValues.size(); i++) {
                    if (ldmOptionValues.get(i).getValue() != 76800) {
                        wrapper.display_options.add(ldmOptionValues.get(i));
                }
            }
        } else if((Float) (gcd.getUriKeyValue().get(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL.getUri())) == 1){
            // Protocol value 1 filters the same way as GENIbus, dropping only 76800.
            for (int i = 0; i < ldmOptionValues.size(); i++) {
                if (ldmOptionValues.get(i).getValue() != 76800) {
                    wrapper.display_options.add(ldmOptionValues.get(i));
                }
            }
        } else{
            // Any other protocol keeps values above 4800 up to 76800 inclusive; for example 4800
            // and 115200 are dropped and 9600 and 76800 are kept.
            for (int i = 0; i < ldmOptionValues.size(); i++) {
                if (ldmOptionValues.get(i).getValue() > 4800  && ldmOptionValues.get(i).getValue() <= 76800) {
                    wrapper.display_options.add(ldmOptionValues.get(i));
                }
            }
        }

        compare(wrapper.display_options);
    }

    /**
     * Sorts the given list in place, ascending by getValue, using the difference of the two values
     * as the comparison result.
     */
    private void compare(List<LdmOptionValue> display_options){
        Collections.sort(display_options, new Comparator<LdmOptionValue>() {
            @Override
            public int compare(LdmOptionValue lhs, LdmOptionValue rhs) {
                return (lhs.getValue() - rhs.getValue());
            }
        });

    }

    @Override
    public void showInListView(ViewGroup rootLayout) {
        mContext = rootLayout.getContext();
        // Stores the row as helpListLayout so the base widget can reach it.
        ViewGroup myLayout = inflateViewGroup(R.layout.measurewidget, rootLayout); //create measure layout
        this.helpListLayout = myLayout;

        TextView textView = (TextView) myLayout.findViewById(R.id.measure_title);
        setFormattedText(textView, getTopTitle(mContext));

        myLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Tapping the row makes this widget the active screen through the GuiContext.
                gc.enterGuiWidget(SetpointBusConnection2UI.this);

            }
        });

    }

    /**
     * Live measurement updates are ignored; the wheel keeps the options read when the screen was
     * shown.
     */
    @Override
    public void valueNotificationAsRootWidget(LdmValues currentMeasurements, RefreshKind refresh) {
    }

    @Override
    public String getTopTitle(Context context) {
        // The name checks come before the GENIbus flag, so a matching name wins even in the
        // GENIbus variant.
        if (name.equals(context.getString(R.string.mixit_connect_upgrade))) {
            return context.getString(R.string.mixit_connect_upgrade);
        }

        else if (name.equals("Fieldbus_connection_settings")) {
            return context.getString(R.string.wn_Fieldbus_connection_settings);
        } else if (isFromGeniBusOption) {
            return context.getString(R.string.ov_GENIbus);
        } else {
            return context.getString(R.string.ov_setpoint_from_bus_connection);
        }

    }

    /**
     * Registers MIXIT_BAUDRATE so that showAsRootWidget can read it from the current measurements.
     */
    @Override
    public void addUrisForRootWidget(LdmValueGroup ldmValueGroup) {
        super.addUrisForRootWidget(ldmValueGroup);
        ldmValueGroup.addChild(LdmUris.MIXIT_BAUDRATE);
    }

    public static class LdmOptionValueWheelViewAdapter extends WheelView.WheelViewAdapter<LdmOptionValue>
    {
        public LdmOptionValueWheelViewAdapter(Context context, List<LdmOptionValue> list) {
            super(context, list);
        }

        @Override
        protected String getDisplayName(LdmOptionValue ldmOptionValue) {
            // Inserts a space before every "baud"; a name such as "9600baud" is shown as "9600
            // baud".
            return ldmOptionValue.getName().replace("baud", " baud");
        }

    }

    @Override
    public void onLoosingFocus() {
        super.onLoosingFocus();
        gc.getKeyboardManager().detach();
        // Sets the flag to true again when the screen is left, overriding whatever
        // showAsRootWidget set.
        INextDisable.setNextDisability(true);
    }
}

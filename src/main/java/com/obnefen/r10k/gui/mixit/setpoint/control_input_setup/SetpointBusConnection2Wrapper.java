/*
 * Holds the state of the baud-rate assist step and decides which step follows it. getWidget builds
 * a SetpointBusConnection2UI, which fills this object's wheelView and display_options. getNextStep
 * then takes the selected row from that list, stores the rate in the Mixit delegate's map and in
 * SetPointUtil, and picks the next wrapper by protocol value. In the GENIbus variant the flow has
 * two steps and ends here.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.res.Resources;
import android.util.Log;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.WheelView;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.SetPointUtil;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;

import java.util.ArrayList;
import java.util.List;

public class SetpointBusConnection2Wrapper extends AssistWidgetAbstraction  {
    private NextDisability INextDisable;
    /**
     * Replaced by the UI when it is shown; the default wheel is never displayed.
     */
    WheelView wheelView = new WheelView();
    /**
     * Filled by the UI; getNextStep and setSelectedBaudRate index it with the wheel selection, so
     * the screen must have been shown with at least one option.
     */
    List<LdmOptionValue> display_options = new ArrayList<LdmOptionValue>();
    private MixitGuiContextDelegate mixitGuiContextDelegate;
    private boolean isFromGeniBusOption;
    public SetpointBusConnection2Wrapper(GuiContext gc, String name, int id, boolean isFromGeniBusOption) {
        super(gc, name, id);
        this.isFromGeniBusOption = isFromGeniBusOption;
        for (GuiContextDelegate guiDelegate : gc.getListDelegate()){
            if (guiDelegate instanceof MixitGuiContextDelegate){
                mixitGuiContextDelegate = (MixitGuiContextDelegate) guiDelegate;
                break;
            }
        }

    }

    @Override
    public GuiWidget getWidget() {
        // Passes the NextDisability given to setNextDisable, so that must be called before this;
        // otherwise the UI gets null.
        return new SetpointBusConnection2UI(gc, name, id, INextDisable,
                this, isFromGeniBusOption);
    }

    @Override
    public int totalNumberOfSteps() {

        // Two steps in the GENIbus variant, five for bus connection.
        return isFromGeniBusOption ? 2: 5;
    }

    @Override
    public int widgetNumber() {
        return 2;
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return isFromGeniBusOption ? R.string.wn_summary_baudrate : R.string.wn_Choose_baud_rate;
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }

    @Override
    public void setNextDisable(NextDisability n) {
        INextDisable = n;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // The GENIbus variant returns null, meaning there is no further step, and nothing is
        // stored.
        if (!isFromGeniBusOption) {

            setSelectedBaudRate();
            SetPointUtil.BAUD_RATE = display_options.get(wheelView.getSelectedItemIndex()).getName();
            Log.d("budrate", SetPointUtil.BAUD_RATE);
            // Stores "index~name"; for example, row 2 named "9600baud" gives "2~9600baud".
            SetPointUtil.AssistUriKeyValue.put(LdmUris.MIXIT_BAUDRATE, wheelView.getSelectedItemIndex() + "~"
                    + SetPointUtil.BAUD_RATE);
            // Protocol value 3 goes to SetpointBusConnection7Wrapper; any other value goes to
            // SetpointBusConnection3Wrapper.
            if ((Float) (mixitGuiContextDelegate.getUriKeyValue().get(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL.getUri())) == 3) {
                return new SetpointBusConnection7Wrapper(gc, name, id);
            }
            return new SetpointBusConnection3Wrapper(gc, name, id);
        }
        return null;
    }

    // Stores the selected baud rate as a number, stripping the "baud" suffix from the option name
    public void setSelectedBaudRate(){
        wheelView.setSelectedItem(wheelView.getSelectedItemIndex());

        String selectedBaudRate = display_options.get(wheelView.getSelectedItemIndex()).getName();
        // For a name like "9600baud", s becomes "9600 baud" and ss becomes "9600"; names that do
        // not end in a four-letter suffix give a different cut.
        String s = selectedBaudRate.substring(0, selectedBaudRate.length()-4) + " " + (selectedBaudRate.substring(selectedBaudRate.length()-4, selectedBaudRate.length()));
        String ss = s.substring(0, s.length()-5);
        Log.d("budrate", ss);
        // Float.valueOf("9600") puts 9600.0 under the baud-rate URI for later steps to read.
        mixitGuiContextDelegate.getUriKeyValue().put(LdmUris.MIXIT_BAUDRATE.getUri(), Float.valueOf(ss));
    }
}

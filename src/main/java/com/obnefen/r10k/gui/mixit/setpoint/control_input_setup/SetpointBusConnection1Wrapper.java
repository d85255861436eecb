/*
 * Holds the bus-protocol step of the setpoint assist and decides the following step from the
 * protocol value that the UI reports. getWidget creates a SetpointBusConnection1UI with this
 * wrapper as its callback, the UI calls setSelectedPosition on each selection, and getNextStep
 * maps that value to the matching protocol settings wrapper. setNextDisable has to run before
 * getWidget, because the UI uses the stored NextDisability without a null check.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.setpoint.bacnetip.BACNetIPProtocolWrapper;
import com.obnefen.r10k.gui.mixit.setpoint.modbustcp.ModBusTCPProtocolWrapper;
import com.obnefen.r10k.gui.mixit.util.Utils;

public class SetpointBusConnection1Wrapper extends AssistWidgetAbstraction {

    private NextDisability nextDisability;
    /**
     * Starts at 0.0, so if the UI never reports a choice, getNextStep treats it as value 0.
     */
    private float selectedPosition;
    private MixitGuiContextDelegate mixitGuiContextDelegate = null;

    public SetpointBusConnection1Wrapper(GuiContext gc, String name, int number) {
        super(gc, name, number);
        mixitGuiContextDelegate = Utils.getInstance().gcdDelegate(gc, mixitGuiContextDelegate);
        Utils.getInstance().setDHCPValue(gc, false); // On landing ,by default set the DHCP value to Off
    }

    @Override
    public SetpointBusConnection1UI getWidget() {
        return new SetpointBusConnection1UI(gc, name, id, nextDisability, SetpointBusConnection1Wrapper.this);
    }

    @Override
    public void setNextDisable(NextDisability iNextDisable) {
        this.nextDisability = iNextDisable;
    }

    @Override
    public int widgetNumber() {
        return 1;
    }

    @Override
    public int totalNumberOfSteps() {
        return 5;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.title_choose_bus_protocol;
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    public float getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(float selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {

        // Truncates the stored float. 1 leads to SetpointBusConnection2Wrapper and 3 to the BACnet
        // TP settings, both created with false; 0 leads to SetpointBusConnection9Wrapper, 2 to
        // Modbus TCP and 4 to BACnet IP. Any other value returns null.
        int selectedPosition = (int) getSelectedPosition();
        if (selectedPosition == 1) {
            return new SetpointBusConnection2Wrapper(gc, name, id, false);
        } else if (selectedPosition == 3) {
            return new BACNetTPProtocolSettingsWrapper(gc, name, id, false);
        } else if (selectedPosition == 0) {
            return new SetpointBusConnection9Wrapper(gc, name, id);
        } else if (selectedPosition == 2) {// Selected MODBUS TCP option
            return new ModBusTCPProtocolWrapper(gc, name, id);
        } else if (selectedPosition == 4) {// Selected BACNET IP option
            return new BACNetIPProtocolWrapper(gc, name, id);
        }
        return null;
    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }
}

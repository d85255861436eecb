/*
 * Describes the last assisted-setpoint step, which shows ConfiguretempatureSensor5UI as step 4 of
 * 4 with no following step, no header, no step counter and no own handling of the Next button.
 * When the flow asks whether this is the last widget, the wrapper also marks the analog input
 * configuration as enabled in the Mixit delegate's value map.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmUris;

public class ConfiguretempatureSesnor5Wrapper extends
        AssistWidgetAbstraction {

    public ConfiguretempatureSesnor5Wrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    /**
     * Writes 1f under the analog-input-enabled URI of the first MixitGuiContextDelegate on every
     * call, then returns true. With no such delegate, nothing is written.
     */
    @Override
    public boolean isLastWidget() {
        for (GuiContextDelegate delegate : gc.getListDelegate()) {
            if (delegate instanceof MixitGuiContextDelegate) {
                MixitGuiContextDelegate gcd = (MixitGuiContextDelegate) delegate;
                gcd.getUriKeyValue().put(
                        LdmUris.MIXIT_IOTerminalAnalogInputConfiguration_Enabled
                                .getUri(), 1f);
                break;
            }
        }
        return true;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        return null;
    }

    @Override
    public GuiWidget getWidget() {
        // A new summary widget is built on each call.
        return new ConfiguretempatureSensor5UI(gc, name, id);
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.helptitle_assisted_setpoint_source;
    }

    @Override
    public boolean handlesNextButton() {
        return false;
    }

    @Override
    public boolean isStepCounterVisible() {
        return false;
    }

    @Override
    public int widgetNumber() {
        return 4;
    }

    @Override
    public int totalNumberOfSteps() {
        return 4;
    }

}

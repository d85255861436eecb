/*
 * Assist-flow step that shows SetpointOutdoorTemperature1UI and then picks the following step from
 * the electric-config code that screen wrote into the delegate's URI map. The Next handle arrives
 * through setNextDisable and is passed on when getWidget builds the UI, so setNextDisable must be
 * called before getWidget.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.SetPointGraphWrapper;
import com.obnefen.r10k.ldm.LdmUris;

public class SetpointOutdoorTemperature1Wrapper extends AssistWidgetAbstraction implements IOEnumValues {
    private NextDisability iNextDisable;
    private MixitGuiContextDelegate gcd;
    public String hint;
    private int position;

    public SetpointOutdoorTemperature1Wrapper(GuiContext gc, String name, int widgetId, String hint) {
        super(gc, name, widgetId);
        this.hint = hint;
        for (GuiContextDelegate gcd : gc.getListDelegate()) {
            if (gcd instanceof MixitGuiContextDelegate) {
                this.gcd = (MixitGuiContextDelegate) gcd;
                break;
            }
        }
    }

    @Override
    public GuiWidget getWidget() {
        return new SetpointOutdoorTemperature1UI(gc, name, id, iNextDisable, hint, position);
    }

    /**
     * In the commissioning flow this is step 11 of 17; in any other flow it is step 1 of 3.
     */
    @Override
    public int widgetNumber() {
        if (name.equals("commissioning")) {
            return 11;
        } else {
            return 1;
        }
    }

    @Override
    public int totalNumberOfSteps() {
        if (name.equals("commissioning")) {
            return 17;
        } else {
            return 3;
        }
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.title_choose_outdoor_sensor;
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
    public void setNextDisable(NextDisability nextIO) {
        this.iNextDisable = nextIO;
    }

    /**
     * Code 7 (first sensor row) leads to SetPointGraphWrapper, or, when the hint is configtemp,
     * sets warm weather mode to 1 and leads to SetpointOutdoorTemperature3Wrapper instead. Code 1
     * (second row) leads to the range step SetpointOutdoorTemperature2Wrapper. A missing or any
     * other code gives null.
     */
    @Override
    public AssistWidgetAbstraction getNextStep() {
        int value = getValue();
        if (value == 7) {
            if (hint != null && hint.equalsIgnoreCase("configtemp")) {
                gcd.getUriKeyValue().put(LdmUris.MIXIT_WARM_WEATHER_MODE.getUri(), 1f);
                return new SetpointOutdoorTemperature3Wrapper(gc, name, id, hint);
            }
            return new SetPointGraphWrapper(gc, name, id);
        } else if (value == 1) {
            return new SetpointOutdoorTemperature2Wrapper(gc, name, id, hint);
        } else {
            return null;
        }
    }

    /**
     * Reads the stored config code as a Float and truncates it to an int, so 7.0f gives 7; returns
     * -1 when the map has no entry for that URI.
     */
    private int getValue() {
        Float value = (Float) gcd.getUriKeyValue().get(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());
        if (value != null) {
            return value.intValue();
        }
        return -1;
    }
}

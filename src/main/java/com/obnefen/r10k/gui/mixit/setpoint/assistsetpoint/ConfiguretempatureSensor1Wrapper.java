/*
 * Acts as the first wizard step of the analog sensor setup, handing the host a
 * ConfiguretempatureSensor1UI page and choosing which step follows. It finds the
 * MixitGuiContextDelegate once at construction. In getNextStep it reads the electric configuration
 * code staged in that delegate's URI map: a code of 7 skips straight to the wiring step, and
 * anything else goes to the signal type step.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.IOEnumValues;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmUris;

public class ConfiguretempatureSensor1Wrapper extends AssistWidgetAbstraction implements IOEnumValues {
    /**
     * Stays null when the context holds no MixitGuiContextDelegate; getNextStep then always
     * returns the signal type step.
     */
    private MixitGuiContextDelegate gcd = null;
    private NextDisability nextDisability;

    public ConfiguretempatureSensor1Wrapper(GuiContext gc, String name, int registerId) {
        super(gc, name, registerId);

        for (GuiContextDelegate temp : gc.getListDelegate()) {
            if (temp instanceof MixitGuiContextDelegate) {
                gcd = (MixitGuiContextDelegate) temp;
                break;
            }
        }
    }

    @Override
    public GuiWidget getWidget() {
        return new ConfiguretempatureSensor1UI(gc, name, id, nextDisability);
    }

    @Override
    public int widgetNumber() {
        return AbstractMixitWidget.getCurrentPageNumber();
    }

    /**
     * Must be called before getWidget, because the page receives only the value stored at the
     * moment it is built.
     */
    @Override
    public void setNextDisable(NextDisability disability_output) {
        nextDisability = disability_output;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        if (gcd != null) {
            Float f_temp = (Float) gcd.getUriKeyValue().get(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());
            // The staged value is a Float and intValue truncates it, so 7.0f selects the wiring
            // step.
            int temp = f_temp.intValue();
            if (temp == 7) {
                return new ConfiguretempatureSensor4Wrapper(gc, name, id);
            }
        }

        return new ConfiguretempatureSensor2Wrapper(gc, name, id);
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
    public int totalNumberOfSteps() {
        return 4;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.title_choose_senser_type;
    }
}

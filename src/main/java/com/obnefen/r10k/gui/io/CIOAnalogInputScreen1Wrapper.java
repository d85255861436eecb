/*
 * Step 1 of 4 in the assisted CIO analog input setup: it builds the function selection screen and
 * chooses the step that follows. The next-button and header-image callbacks arrive through
 * setNextDisable and widgetHeaderResId and go into each new CIOAnalogInputScreen1UI, so they must
 * be set before getWidget. After an LC2X2 fixed-unit function, the unit screen is bypassed.
 */
package com.obnefen.r10k.gui.io;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmUtils;

public class CIOAnalogInputScreen1Wrapper extends AssistWidgetAbstraction {
    private NextDisability iNextDisable;
    private IWidgetImageResource iWidgetImageResource;

    private int familyType;

    public CIOAnalogInputScreen1Wrapper(GuiContext gc, String name, int id, int family) {
        super(gc, name, id);
        this.familyType = family;

    }

    @Override
    public GuiWidget getWidget() {
        // A new widget is built on each call, taking whatever callbacks the fields hold at that
        // moment.
        return new CIOAnalogInputScreen1UI(gc, name, id, iNextDisable, iWidgetImageResource, familyType);
    }

    @Override
    public void widgetHeaderResId(IWidgetImageResource iWidgetImageResourceRecieved) {
        this.iWidgetImageResource = iWidgetImageResourceRecieved;

    }

    @Override
    public void setNextDisable(NextDisability Inext) {
        iNextDisable = Inext;
    }


    @Override
    public AssistWidgetAbstraction getNextStep() {

        // Functions with a fixed unit skip the unit selection screen
        CIOGuiContextDelegate guiContextDelegate = (CIOGuiContextDelegate) gc.getDelegate();
        // Reads the skip option stored by the screen's skipUnitScreen call: codes 4, 5, 9 and 11
        // are the fixed-unit functions, so the flow jumps to screen 3; any other code, or a
        // non-LC2X2 controller, goes to unit screen 2. getDelegate() is cast, so it must be the
        // CIO delegate.
        if (LdmUtils.isLC2X2Series(gc.getCurrentMeasurements()) && (guiContextDelegate.getSkipOption() == 4
                || guiContextDelegate.getSkipOption() == (float) 5
                || guiContextDelegate.getSkipOption() == (float) 9
                || guiContextDelegate.getSkipOption() == (float) 11)) {
            return new CIOAnalogInputScreen3Wrapper(gc, name, id);
        }
        return new CIOAnalogInputScreen2Wrapper(gc, name, id);
    }

    @Override
    public int widgetTitleResId(Resources resources) {

        return R.string.lclcd_select_function_anlog_input;
    }

    @Override
    public int totalNumberOfSteps() {
        return 4;
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public int widgetNumber() {
        return 1;
    }
}

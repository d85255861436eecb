/*
 * First step of a three-step assist for SP devices: it builds CIODigitalInputScreen1UISP from the
 * family type and the two callbacks held here, then chooses the following step from that screen's
 * last selection.
 */
package com.obnefen.r10k.gui.io;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class CIODigitalInputScreen1WrapperSP extends AssistWidgetAbstraction {

    private NextDisability INextDisable;
    private IWidgetImageResource IWidgetImageResource;
    private int familyType = 0;

    public CIODigitalInputScreen1WrapperSP(GuiContext gc, int fTyp, String name, int id) {
        super(gc, name, id);
        familyType = fTyp;
    }

    @Override
    public GuiWidget getWidget() {
        // Both callbacks arrive through setNextDisable and widgetHeaderResId and are null until
        // those methods run.
        return new CIODigitalInputScreen1UISP(gc, familyType, name, id, INextDisable, IWidgetImageResource);
    }

    @Override
    public void widgetHeaderResId(IWidgetImageResource IWIR) {
        IWidgetImageResource = IWIR;
    }

    @Override
    public void setNextDisable(NextDisability IDINext) {
        INextDisable = IDINext;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        // selectedOption is static and starts at 0, so the digital-input path follows both when
        // nothing has been chosen yet and when position 0 was chosen; any other value leads to the
        // pulse-input step.
        if (CIODigitalInputScreen1UISP.selectedOption == 0) {
            return new CIODigitalInputScreen1Wrapper(gc, name, id);
        }
        return new CIOPulseInputScreen1Wrapper(gc, name, id);
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    public int totalNumberOfSteps() {
        return 3;
    }

    @Override
    public int widgetNumber() {
        return 1;
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.assist_pumpsetup_select_sensor_title;
    }

}

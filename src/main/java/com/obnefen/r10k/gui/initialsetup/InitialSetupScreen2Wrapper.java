/*
 * Presents the nominal motor current page in the assisted flow. getWidget caches one
 * InitialSetupScreen2UI, so getNextStep validates the same instance the user edited. getNextStep
 * advances only when doValidation passes: to the main phase page when either pump is available,
 * otherwise to page 4.
 */
package com.obnefen.r10k.gui.initialsetup;

import android.content.res.Resources;
import android.util.Log;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.io.NextDisability;
import com.obnefen.r10k.ldm.LdmUtils;

import java.text.DecimalFormat;

public class InitialSetupScreen2Wrapper extends AssistWidgetAbstraction {

    /**
     * Must be set before the first getWidget call, because the cached widget keeps the value it
     * was created with.
     */
    private NextDisability INextDisable;
    private InitialSetupScreen2UI widget;
    private static DecimalFormat df = new DecimalFormat();
    private IMotorProtection IMotorProtection;

    public InitialSetupScreen2Wrapper(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public GuiWidget getWidget() {
        // The widget is created once and reused, so its edited fields and validators survive until
        // getNextStep checks them.
        if (widget == null) {
            widget = new InitialSetupScreen2UI(gc, name, id, INextDisable);
        }
        return widget;
    }

    @Override
    public int widgetNumber() {
        return AbstractInitialSetupWidget.CurrentPageNumber;
    }

    @Override
    public int totalNumberOfSteps() {
        // 10-2 = 8 when SP
        // 10 rest
        return LdmUtils.isSPController(gc.getCurrentMeasurements()) ? 8 : 10;
    }

    @Override
    public void motorProtection(IMotorProtection motorProtection) {
        this.IMotorProtection = motorProtection;
    }

    @Override
    public void setNextDisable(NextDisability l) {
        this.INextDisable = l;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {

        TrackerUtils.getTrackerInstance().trackEvent("nextClicked");
        Log.d("GuiWidget", "getNextStep: " + "nextClicked");

        // widget is assigned only in getWidget, so getWidget must have run before this is called.
        if (widget.doValidation()) {

            boolean p1Available = AbstractInitialSetupWidget.isPump1Available(gc);
            boolean p2Available = AbstractInitialSetupWidget.isPump2Available(gc);

            if (p1Available || p2Available) {
                return new InitialSetupScreenMainPhaseWrapper(gc, name, id);
            } else {
                return new InitialSetupScreen4Wrapper(gc, name, id);
            }
        }

        // Null keeps the user on this page after failed validation. The row error texts show the
        // allowed range.
        return null;
    }

    @Override
    public boolean isHeaderVisible() {
        return true;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.lclcd_initial_nominal_current;
    }

}

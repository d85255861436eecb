/*
 * Shows the text of one fault advice chosen in FaultAdviceStep1 and records a page view. setAdvice
 * must be called before the widget is shown or asked for its title, because both read the advice
 * field, which starts as null.
 */
package com.obnefen.r10k.gui.assist.faultadvice;

import android.view.ViewGroup;

import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.assist.AssistStep;

public class FaultAdviceStep2 extends AssistStep {

    private FaultAdviceStep1.Advice advice;

    public FaultAdviceStep2(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        setTextBody(advice.titleId, advice.descriptionId);

        // Track this page
        TrackerUtils.getTrackerInstance().trackPage("faultAdviceStep2Shown");
    }

    public void setAdvice(FaultAdviceStep1.Advice advice) {
        this.advice = advice;
    }

    @Override
    protected int getAssistTitleId() {
        return this.advice.titleId;
    }

}

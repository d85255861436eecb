/*
 * Serves as the entry point of the fault-advice assist. When shown, it records a page view and at
 * once starts a first step whose widget is FaultAdviceStep1, displayed without a step counter or
 * navigation and titled with the fault-advice title.
 */
package com.obnefen.r10k.gui.assist.faultadvice;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AbstractAssistWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class FaultAdviceWidget extends AbstractAssistWidget {

    public FaultAdviceWidget(GuiContext gc, String name, int id) {
        super(gc, name, id);
    }

    @Override
    public void showAsRootWidget(ViewGroup rootLayout) {
        super.showAsRootWidget(rootLayout);
        // Track this page
        TrackerUtils.getTrackerInstance().trackPage("assistedFaultAdviceShown");
        // getWidget builds a new FaultAdviceStep1 on every call, with this widget's id plus 10.
        // For example, id 5 gives 15, and FaultAdviceStep1 derives its detail step's id from that
        // value.
        startNext(new AssistWidgetAbstraction(gc, helpId, getId()) {


            @Override
            public GuiWidget getWidget() {
                return new FaultAdviceStep1(gc, name, FaultAdviceWidget.this.getId() + 10);
            }

            @Override
            public int widgetNumber() {
                return 1;
            }

            @Override
            public boolean isStepCounterVisible() {
                return false;
            }

            @Override
            public boolean isNavigationVisible() {
                return false;
            }

            @Override
            public int widgetTitleResId(Resources resources) {
                return R.string.assist_fault_advice_title;
            }

        });
    }

    @Override
    public String getTrackingStringInEnglish(Context context) {
        return null;
    }
}

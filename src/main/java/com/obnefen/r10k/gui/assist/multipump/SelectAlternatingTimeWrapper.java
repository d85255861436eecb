/*
 * Assist step that shows the alternating-time selection widget and decides which step follows it.
 * The widget is created once in the constructor and returned by every getWidget call. When the
 * current measurements pass the LdmUtils product check and the connection uses BLE, the next step
 * is a SearchOtherPumpMsgWrapper; otherwise it is a MultiPumpSetupRadioOrBusWrapper.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmUtils;

public class SelectAlternatingTimeWrapper extends AssistWidgetAbstraction {
    private SelectAlternatingTimeWidget widget;

    public SelectAlternatingTimeWrapper(GuiContext guiContext, String widgetName, int widgetId) {
        super(guiContext, widgetName, widgetId);
        // Built once here with the step's own name and id, so each getWidget call returns this
        // same instance.
        widget = new SelectAlternatingTimeWidget(gc, widgetName, widgetId);
    }

    @Override
    public GuiWidget getWidget() {
        return widget;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {

        // Both conditions must hold for the search step; for example, the matching product
        // connected some other way still goes to the radio-or-bus step.
        if (LdmUtils.isRedWolfBLEProduct(gc.getCurrentMeasurements()) && gc.isConnectedUsingBLE()) {
            SearchOtherPumpMsgWrapper alternatingTimeWrapper = new SearchOtherPumpMsgWrapper(gc, name, id);
            // The next step takes this step's page number through inc(); if this step has no page
            // number, the next step's number is left unset.
            if (getPageNumber() != null) {
                alternatingTimeWrapper.setPageNumber(getPageNumber().inc());
            }
            return alternatingTimeWrapper;
        } else {

            MultiPumpSetupRadioOrBusWrapper alternatingTimeWrapper = new MultiPumpSetupRadioOrBusWrapper(gc, name, id);
            // Same page-number rule as the BLE branch.
            if (getPageNumber() != null) {
                alternatingTimeWrapper.setPageNumber(getPageNumber().inc());
            }
            return alternatingTimeWrapper;
        }
    }

    @Override
    public int widgetTitleResId(Resources resources) {
        return R.string.assist_multipumpsetup_alternatingtime_title;
    }
}

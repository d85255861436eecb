/*
 * Assist step that shows the backup-time selection widget and picks the following step. The widget
 * is created once in the constructor and returned by every getWidget call. With the LdmUtils
 * product check passing on a BLE connection, the next step is SearchOtherPumpMsgWrapper, otherwise
 * MultiPumpSetupRadioOrBusWrapper, and the title resource is the alternating-time title string.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmUtils;

public class SelectBackupTimeWrapper extends AssistWidgetAbstraction {
    private SelectBackupTimeWidget widget;

    public SelectBackupTimeWrapper(GuiContext guiContext, String widgetName, int widgetId) {
        super(guiContext, widgetName, widgetId);
        widget = new SelectBackupTimeWidget(gc, widgetName, widgetId);
    }

    @Override
    public GuiWidget getWidget() {
        return widget;
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {

        // Both conditions must hold; a non-BLE connection always leads to the radio-or-bus step.
        if (LdmUtils.isRedWolfBLEProduct(gc.getCurrentMeasurements()) && gc.isConnectedUsingBLE()) {
            SearchOtherPumpMsgWrapper alternatingTimeWrapper = new SearchOtherPumpMsgWrapper(gc, name, id);
            // The next step takes this step's page number through inc(); without a page number
            // here, the next step gets none.
            if (getPageNumber() != null) {
                alternatingTimeWrapper.setPageNumber(getPageNumber().inc());
            }
            return alternatingTimeWrapper;
        } else {

            MultiPumpSetupRadioOrBusWrapper alternatingTimeWrapper = new MultiPumpSetupRadioOrBusWrapper(gc, name, id);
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

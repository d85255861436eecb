/*
 * Assist step for manual product entry that builds a new ProductDataManualWidget on each getWidget
 * call, passing itself so the widget can set the error flags. The flags start true, and
 * getNextStep returns the details step only once all four are false. isFirstWidget is true, so
 * back from this step makes AbstractProductionSetup recycle and finish the flow.
 */
package com.obnefen.r10k.gui.product_data;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class ProductDataManualWrapper extends AssistWidgetAbstraction {

    public boolean isError = true;
    public boolean isproductGSCError = true;
    public boolean isproductSerialError = true;
    public boolean isproductCodeError = true;
    public boolean isproductNumberError = true;

    public ProductDataManualWrapper(GuiContext gc, String defaultHelptextId, int whoami) {
        super(gc, defaultHelptextId, whoami);
    }

    @Override
    public GuiWidget getWidget() {
        return new ProductDataManualWidget(gc, "lclcd_production_setup", 300001, this);
    }

    @Override
    public AssistWidgetAbstraction getNextStep() {
        if (!(isproductNumberError || isproductCodeError || isproductSerialError || isproductGSCError)) {
            return new ProductionSetupDetailsWrapper(gc, this.name, this.id);
        } else {
            return null;
        }
    }

    @Override
    public boolean isFirstWidget() {
        return true;
    }

    @Override
    public int widgetTitleResId(Resources res) {
        return R.string.wn_lclcd_production_setup;
    }
}

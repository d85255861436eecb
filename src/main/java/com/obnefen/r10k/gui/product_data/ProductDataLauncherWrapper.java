/*
 * Defines an assist step that shows a ProductDataLauncherWidget under the
 * wn_lclcd_production_setup title, then hands over to a ProductDataManualWrapper.
 */
package com.obnefen.r10k.gui.product_data;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class ProductDataLauncherWrapper extends AssistWidgetAbstraction {

	public ProductDataLauncherWrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public GuiWidget getWidget() {
		// The widget's name and id are fixed, so they stay the same whatever name or id this
		// wrapper has.
		return new ProductDataLauncherWidget(gc, "lclcd_production_setup", 300001);
	}
	
	@Override
	public AssistWidgetAbstraction getNextStep() {
		// The following step reuses this wrapper's name and id.
		return new ProductDataManualWrapper(gc, name, id);
	}

	@Override
	public int widgetTitleResId(Resources resource) {
		return R.string.wn_lclcd_production_setup;
	}
}

/*
 * Wraps a progress widget as an assist step. getWidget builds a new GscProgressWidget named
 * "Progress" on each call, and the step gives no title resource.
 */
package com.obnefen.r10k.gui.product_data;

import android.content.res.Resources;

import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.gui.gsc.GscProgressWidget;

public class GSCDownloadWrapper extends AssistWidgetAbstraction {

	public GSCDownloadWrapper(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public GuiWidget getWidget() {		
		// The widget takes the id right after this wrapper's own, so wrapper id 5 gives widget id
		// 6.
		return new GscProgressWidget(gc, "Progress", id + 1);
	}

	@Override
	public int widgetTitleResId(Resources resource) {
		return 0;
	}

}

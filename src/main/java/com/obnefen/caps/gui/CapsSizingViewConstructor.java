/*
 * Contract for one application's sizing input page: it builds the view, names its search button,
 * and supplies the request, flow and head when a search runs.
 */
package com.obnefen.caps.gui;

import android.content.Context;
import android.view.View;

import com.obnefen.caps.requests.SizingRequest;
import com.obnefen.r10k.gui.GuiContext;

public interface CapsSizingViewConstructor {
	public View getCapsSizingView(final Context c, final GuiContext gc, final CapsSizingWidget widget);
	public int getSearchButtonId();
	public SizingRequest getSizingRequest();
	public Double getFlow();
	public Double getHead();
	public String getSizingTypeTitle();
}

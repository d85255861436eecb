/*
 * Minimal widget that adds nothing to GuiWidget except reporting the GENERAL app kind.
 */
package com.obnefen.r10k.gui;

public class NullGuiWidget extends GuiWidget
{
	public NullGuiWidget(GuiContext gc, String tag, int tabId)
	{
		super(gc, tag, tabId);
	}

	@Override
	public App getAppKind()
	{
		return GuiWidget.App.GENERAL;
	}

}

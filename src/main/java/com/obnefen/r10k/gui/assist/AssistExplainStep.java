/*
 * Adds to AssistStep a fixed header body text and a fixed title, both passed in as resource ids at
 * construction.
 */
package com.obnefen.r10k.gui.assist;

import android.view.ViewGroup;

import com.obnefen.r10k.gui.GuiContext;

public class AssistExplainStep extends AssistStep {
	
	private final int title;
	private final int description;
	
	public AssistExplainStep(GuiContext gc, String name, int apiLevel, int title, int description) {
		super(gc, name, apiLevel);
		this.title = title;
		this.description = description;
	}
	
	@Override
	public void showAsRootWidget(ViewGroup rootWidget) {
		super.showAsRootWidget(rootWidget);
		setHeaderBody(description);
		hideTextBody();
	}
	
	@Override
	protected int getAssistTitleId() {
		return title;
	}
	
}

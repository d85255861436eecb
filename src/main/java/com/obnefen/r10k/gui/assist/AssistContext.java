package com.obnefen.r10k.gui.assist;

/**
 * Navigation and shared-value operations offered to assist steps.
 */
public interface AssistContext {

	public void startNext(AssistWidgetAbstraction as);

	public void popWidget();
	public AssistWidgetAbstraction getCurrentAssistWidget();
	public void updateButtons();
	
	/**
	 * Put and get objects in the AssistContext callstack map
	 */	
	public Object getFromAssistMap(String key);
	public void putInAssistMap(String key, Object val);
    public AssistWidgetAbstraction.PageNumber getLastPageNumber();
}

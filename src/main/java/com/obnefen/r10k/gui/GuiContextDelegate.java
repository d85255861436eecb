/*
 * Operations a GuiContext can pass to a pushed delegate: entering a root widget, sending a request
 * set and then finishing, starting the next assist step, and supplying an AssistContext.
 */
package com.obnefen.r10k.gui;

import com.obnefen.r10k.gui.assist.AssistContext;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;
import com.obnefen.r10k.ldm.LdmRequestSet;

public interface GuiContextDelegate 
{
	void enterGuiWidget(GuiWidget rootWidget);
	void sendRequestSetThenFinish(LdmRequestSet requestSet, RequestSetStatus requestSetStatus);
	void startNext(AssistWidgetAbstraction widgetAbstraction);
	void widgetFinished();
	AssistContext getAssistContext();
}

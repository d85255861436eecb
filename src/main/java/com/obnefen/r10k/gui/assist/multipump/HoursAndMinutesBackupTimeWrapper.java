/*
 * Provides the assist step for editing the multi-pump backup (TP test run) time in hours and
 * minutes. It reuses an editor already registered in the GUI context, or builds one bound to the
 * test-run-time URI. The step hides its header and next button and shows navigation.
 */
package com.obnefen.r10k.gui.assist.multipump;

import android.content.res.Resources;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HoursAndMinutesEditorWidget;
import com.obnefen.r10k.gui.assist.AssistWidgetAbstraction;

public class HoursAndMinutesBackupTimeWrapper  extends AssistWidgetAbstraction {
	
	HoursAndMinutesEditorWidget widget;
	
	public HoursAndMinutesBackupTimeWrapper(GuiContext gc, String name, int widgetType) {
		super(gc, name, widgetType);
		{
			// A null lookup falls through to a fresh editor, so the step always has a widget to
			// show.
			widget = (HoursAndMinutesEditorWidget) gc.findWidgetOrNullById(GuiContext.WIDGET_ID.SET_MULTIPUMP_BACKUP_TIME);
			if (widget == null) {
				widget = new HoursAndMinutesEditorWidget(gc, "TP test run time", 0);
				widget.addParam("uri", "/Pump/multi/tp_test_run_time");
			}
		}
	}
	
	@Override
	public boolean isNextButtonVisible() {
		return false;
	}

	@Override
	public boolean isHeaderVisible() {
		return false;
	}

	@Override
	public boolean isNavigationVisible() {
		return true;
	}

	@Override
	public AssistWidgetAbstraction getNextStep() {
		// The widget is finished first, so the step returned is whichever one the assist context
		// holds as current afterwards.
		gc.getDelegate().widgetFinished();
		return gc.getDelegate().getAssistContext().getCurrentAssistWidget();
	}

	@Override
	public int widgetTitleResId(Resources res) {
		return R.string.assist_multipumpsetup_backuptime_title;
	}

	@Override
	public GuiWidget getWidget() {
		return widget;
	}
}

/*
 * Group widget for the remote app whose action bar is the inherited group bar, with its download
 * icon then updated by GscConfigurationUpdateTask for this context.
 */
package com.obnefen.r10k.gui.gsc;

import com.obnefen.r10k.R10kActionBar;
import com.obnefen.r10k.gsc.GscConfigurationUpdateTask;
import com.obnefen.r10k.gui.GroupWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;

public class StanadardConfigurationWidget extends GroupWidget {
	public StanadardConfigurationWidget(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	};

	@Override
	public R10kActionBar getActionBar(R10kActionBar defBar) {
		final R10kActionBar actionBar = super.getActionBar(defBar);
		// Runs on the bar the base class built, so the icon change is applied to the bar that is
		// returned.
		GscConfigurationUpdateTask.UpdateDownloadIconInActionBar(actionBar, gc);
		return actionBar;
	}
}

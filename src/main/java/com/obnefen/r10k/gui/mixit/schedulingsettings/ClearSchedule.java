/*
 * Shows a root-level widget built from the clear-schedule layout, lets callers recolor its hint
 * text, and ignores measurement notifications.
 */
package com.obnefen.r10k.gui.mixit.schedulingsettings;

import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmValues;

public class ClearSchedule extends GuiWidget {

	private ViewGroup listButton;

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	public ClearSchedule(GuiContext gc, String widgetName, int viewId) {
		super(gc, widgetName, viewId);
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		// listButton is only assigned here, so setDefaultView must not run before showAsRootWidget
		// or findViewById is called on null.
		listButton = inflateViewGroup(R.layout.clear_schedule_widget, rootLayout);
		ChangeScrollDividerColor(listButton,0);
	}

	protected void setDefaultView(int colorId) {
		TextView hintTxt = (TextView)listButton.findViewById(R.id.summer_mode_hint_text);
		hintTxt.setTextColor(colorId);
	}

	@Override
	public void valueNotificationAsListItem(LdmValues measurements) {

	}
}

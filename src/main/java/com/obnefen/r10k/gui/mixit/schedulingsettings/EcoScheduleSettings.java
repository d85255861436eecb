/*
 * Builds the eco schedule settings screen as a group widget. Shown as the root, it rebuilds four
 * children: an eco-period list bound to the operation-mode and setpoint URIs, store and recall
 * pump-profile widgets, and a calendar clearing sub-widget. Shown inside a parent list, it draws
 * one titled row that enters this widget when tapped. It also asks for the summer-mode state on
 * top of whatever the parent group requests.
 */
package com.obnefen.r10k.gui.mixit.schedulingsettings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GroupWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.ReadPumpProfileWidget;
import com.obnefen.r10k.gui.WritePumpProfileWidget;
import com.obnefen.r10k.gui.calendar.CalendarSettingsSubWidget;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

public class EcoScheduleSettings extends GroupWidget {
	private ViewGroup listButton;
	private Context context;
	/**
	 * Kept from the constructor as the base number for the children created in showAsRootWidget.
	 */
	private int mId;

	public EcoScheduleSettings(GuiContext gc, String name, int id) {
		super(gc, name, id);
		mId = id;
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
		// The context is refreshed from the layout on every showing, because the string lookups
		// below depend on it.
		this.context = rootLayout.getContext();

		// Clear the previous children to avoid duplicates when returning from
		// childrens.
		if (children != null) {
			children.clear();
		}
		// Child ids start right after mId on every showing, so each showing hands out the same ids.
		int childId = mId;
		EcoPeriodList ecoPeriodList = new EcoPeriodList(gc, context.getString(R.string.wn_ecoperiod), ++childId);
		// The eco-period list gets its data URIs as named params, "mode" and "setback", not
		// through its constructor.
		ecoPeriodList.addParam("mode", LdmUris.MIXIT_OPERATION_MODE.getUri());
		ecoPeriodList.addParam("setback", LdmUris.MIXIT_SETPOINT.getUri());
		ecoPeriodList.setHelpId("outdoor_temp_treshold");
		addChild(ecoPeriodList);
		addChild(new ReadPumpProfileWidget(gc, "store_schedule", ++childId, "true"));
		addChild(new WritePumpProfileWidget(gc, "recall_schedule", ++childId, "true"));
		addChild(new CalendarSettingsSubWidget(gc, "clear_schedule", ++childId));
	}

	@Override
	public void showInListView(ViewGroup rootLayout) {
		this.context = rootLayout.getContext();
		this.helpListLayout = listButton = inflateViewGroup(R.layout.measurewidget, rootLayout);
		// The row's title comes from getTopTitle, resolved with the row's own context.
		setFormattedText((TextView) listButton.findViewById(R.id.measure_title), getTopTitle(context));
		listButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterWidget();
			}
		});
	}

	@Override
	public GuiWidget.App getAppKind() {
		return GuiWidget.App.REMOTE;
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup uris) {
		super.addUrisForRootWidget(uris);
		// Summer-mode state is fetched along with the parent group's URIs whenever this screen is
		// the root.
		uris.addChild(LdmUris.MIXIT_SUMMERMODE_STATE);
	}
}

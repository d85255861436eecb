/*
 * Group entry for the MIXIT summer mode settings: in a list it is one titled row whose click
 * enters the group. Entered as root, it rebuilds its children in a fixed order: the on/off toggle,
 * the threshold wheel (type 1), the average period wheel (type 2) and the hint. For root display
 * it adds MIXIT_SUMMERMODE_STATE to the requested URIs.
 */
package com.obnefen.r10k.gui.mixit.summermode;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GroupWidget;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

/**
 * Group widget holding the MIXIT summer mode settings.
 */
public class SummerModeWidget extends GroupWidget {


	private ViewGroup listButton;
	private Context context;
	/**
	 * Base for child ids, counted up from this value each time the root view is built.
	 */
	private int mId;

	public SummerModeWidget(GuiContext gc, String name, int id) {
		super(gc, name, id);
		mId = id;
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);

		context = rootLayout.getContext();

		// Each root showing adds four new children, so clearing first keeps them from piling up on
		// later entries.
		if (children != null)
			children.clear();

		// The toggle and the threshold wheel get the outdoor temperature title; the period wheel
		// and the hint get the average period title.
		String averagePeriodText = context.getResources().getString(R.string.helptitle_outdoor_average_period);
		String outdoorTemperatureText = context.getResources().getString(R.string.helptitle_outdoor_temprature_mode);

		// Child ids start right after mId on every entry: with id 10 each entry uses 11 to 14.
		int childId = mId;
		addChild(new MixitMeasureToggleWidget(gc, outdoorTemperatureText, ++childId));
	
		SummerModewheelWidget tempWheel = new SummerModewheelWidget(gc, outdoorTemperatureText, ++childId,1);
		tempWheel.setHelpId("outdoor_temp_treshold");
		addChild(tempWheel);
		
		SummerModewheelWidget periodWheel = new SummerModewheelWidget(gc, averagePeriodText, ++childId,2);
		periodWheel.setHelpId("outdoor_temp_treshold");
		addChild(periodWheel);
		
		addChild(new SummerModeHintWidget(gc, averagePeriodText, ++childId));
	}

	@Override
	public void showInListView(final ViewGroup rootLayout) {
		this.context = rootLayout.getContext();
		/* Inflating the view will automatically make correct layout */
		this.helpListLayout = this.listButton = (ViewGroup) inflateViewGroup(R.layout.measurewidget, rootLayout);

		// getTopTitle fills the title; setupEnterArrow then sets the row's content description and
		// click listener.
		TextView measureTitle = (TextView) listButton.findViewById(R.id.measure_title);

		/* Set the title depending on the known type of this sourceName */
		String top = getTopTitle(context);
		setFormattedText(measureTitle, top);

		setupEnterArrow();
		/* Setting up on click listener to make tap possible */
		listButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gc.enterGuiWidget(SummerModeWidget.this);
			}
		});
	}


	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup valueGroup) {
		super.addUrisForRootWidget(valueGroup);
		valueGroup.addChild(LdmUris.MIXIT_SUMMERMODE_STATE);
	}

	private void setupEnterArrow() {
		// With name "Summer mode" the description becomes "listitem/Summer mode".
		listButton.setContentDescription("listitem/"+name);
		listButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gc.enterGuiWidget(SummerModeWidget.this);
			}
		});
	}


}

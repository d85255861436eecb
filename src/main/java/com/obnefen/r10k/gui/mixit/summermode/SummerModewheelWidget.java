/*
 * Edits one of two summer mode settings, chosen by the type passed in: type 1 is the temperature
 * threshold, read and written in the K unit and shown as whole °C from 15 to 25; any other type is
 * the average period of 1 to 3 days. As a list item it shows one line with the current value,
 * rebuilt on each value notification. As root it fills a wheel with getOptions(), preselects the
 * current value as an index, and on OK sends the chosen value with a read-back poll of this
 * widget's URIs. selected_val is shared between the list and root paths.
 */
package com.obnefen.r10k.gui.mixit.summermode;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HelpOverlayContents;
import com.obnefen.r10k.gui.MeasureWidget;
import com.obnefen.r10k.gui.WheelView;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmValueGroupImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.util.ArrayList;
import java.util.List;

public class SummerModewheelWidget extends MeasureWidget {
	private WheelView wheelView;
	/**
	 * 1 selects the threshold; every other value, including the 2 the group passes, selects the
	 * average period.
	 */
	private int mPageType = 0;
	private List<String> options = new ArrayList<String>();
	private TextView valueView;
	private int mSelectedVal = 0;
	/**
	 * Working value reused in steps: a reading, then °C or days, then a wheel index in
	 * showAsRootWidget.
	 */
	private double selected_val = 0;
	private String mPageName;
	private String unitString_degree;

	public SummerModewheelWidget(GuiContext gc, String name, int id, int Type) {
		super(gc, name, id);

		mPageType = Type;
		mPageName = name;
		disableUri = LdmUris.MIXIT_SUMMERMODE_STATE;
		disabledValue = "0";// When summer mode is off the widget is shown disabled
	}

	@Override
	public void showInListView(final ViewGroup rootLayout) {
		// The list line's unit lookup reads context, so it is set before inflateMeasurementLines
		// runs.
		context = rootLayout.getContext();
		/* Inflating the view will automatically make correct layout */
		listButton = (ViewGroup) inflateViewGroup(R.layout.measurewidget, rootLayout);
		this.helpListLayout = listButton;
		TextView measureTitle = (TextView) listButton.findViewById(R.id.measure_title);

		/* Set the title depending on the known type of this sourceName */
		String top = getTopTitle(context);
		setFormattedText(measureTitle, top);

		setupEnterArrow();
		/* Setting up on click listener to make tap possible */
		listButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gc.enterGuiWidget(SummerModewheelWidget.this);
			}
		});
		inflateMeasurementLines();
	}



	@Override
	public HelpOverlayContents getShowInListHelpMap(Context ctx) {
		HelpOverlayContents helpMap = new HelpOverlayContents();
		if(mPageType==1){	
			helpMap.put(listButton, 
					R.string.helptitle_outdoor_temprature_mode, 
					R.string.help_outdoor_average_period);
		}else{
			helpMap.put(listButton, 
					R.string.helptitle_outdoor_average_period, 
					R.string.help_outdoor_temprature_mode);
		}
		return helpMap;
	}

	@Override
	public String getTopTitle(Context context) {
		return mPageName;
	}
	
	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void showAsRootWidget(ViewGroup widgetView) {
		/* Super behavior */
		super.showAsRootWidget(widgetView);
		
		ViewGroup wheelGroup = inflateViewGroup(R.layout.mixit_num_wheel, widgetView);
		this.context = wheelGroup.getContext();

		wheelView = new WheelView();

			unitString_degree = GuiWidget.mapUnitString(context, context.getResources().getString(
					R.string.unit_degree_celsius));
		try {
				if (mPageType == 1) {
					// The reading is cut to an int before conversion, so any fraction of the
					// stored value is dropped.
					mSelectedVal = (int) gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SUMMERMODE_THRESHOLD)
							.getScaledValue();
					selected_val = UnitConversion.convertValue(R10KApplication.getInstance().getResources()
							.getString(R.string.unit_K),
							R10KApplication.getInstance().getResources()
							.getString(R.string.unit_degree_celsius), mSelectedVal);
							
				} else {
					// The period is stored straight as days, with no unit conversion.
					selected_val = (int) gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SUMMERMODE_AVGPERIOD)
							.getScaledValue();
				}
		} catch (Exception e) {
			// On failure selected_val keeps its value from the last list refresh, already in °C or
			// days, and the index step below still applies.
			Log.e("Error", e.getMessage());
		}

		// Options are only filled for a MIXIT reading; otherwise the wheel gets whatever options
		// holds, an empty list on the first showing.
		if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {

			options = getOptions();
		}
		
		WheelView.StringUntranslatedWheelWidgetAdapter fontWheelWidgetAdapter = 
				new WheelView.StringUntranslatedWheelWidgetAdapter(wheelGroup.getContext(), options);

		wheelView.setAdapter(fontWheelWidgetAdapter);

		inflateViewGroup(R.layout.wheelwidget, wheelGroup);
		Button ok = (Button) wheelGroup.findViewById(R.id.general_ok_button);

		LinearLayout wheelContainer = (LinearLayout) widgetView.findViewById(R.id.wheelwidget_horizontal);
		wheelView.inflateInto(wheelContainer, 240);
		if(mPageType==1){
			// Inverse of getOptions: a converted 17.2 rounds up to 18 and gives index 3, the 18°C
			// entry; a 2 day period gives index 1.
			selected_val = Math.ceil(selected_val) - 15;
		}else{
			selected_val = selected_val - 1;
		}
		wheelView.setSelectedItem((int) selected_val);

		ok.setVisibility(View.VISIBLE);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handleOkClicked();
			}

		});
	}


	private void inflateMeasurementLines() {
		ViewGroup linesContainer = (ViewGroup) listButton.findViewById(R.id.measure_lines_container);
		// Clearing first means each notification leaves a single value line instead of stacking
		// them.
		linesContainer.removeAllViews();
		ViewGroup lineGroup = (ViewGroup) inflateViewGroup(R.layout.measurewidget_line, linesContainer);
		TextView measureName = (TextView) lineGroup.findViewById(R.id.measure_name);
		valueView = (TextView) lineGroup.findViewById(R.id.measure_value);

		try {

			measureName.setVisibility(View.GONE);
			valueView.setVisibility(View.VISIBLE);

			unitString_degree = GuiWidget.mapUnitString(context, context.getResources().getString(
			R.string.unit_degree_celsius));
			
			// Updating value for the summermode and average period
			if (mPageType == 1) {
				selected_val = (int) gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SUMMERMODE_THRESHOLD)
						.getScaledValue();
				selected_val = UnitConversion.convertValue(R10KApplication.getInstance().getResources()
						.getString(R.string.unit_K),
						R10KApplication.getInstance().getResources()
						.getString(R.string.unit_degree_celsius), selected_val);
				// The value is rounded up for display, so a converted 17.2 shows as 18 with the °C
				// unit string.
				setFormattedText(valueView, ((int) Math.ceil(selected_val)) + unitString_degree);
			} else {
				selected_val = (int) gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SUMMERMODE_AVGPERIOD)
						.getScaledValue();
				// Only exactly 1 uses the singular, so 1 shows "1 day" and 3 shows "3 days".
				if (selected_val == 1) {
					setFormattedText(valueView, (int)selected_val + " day");
				}else {
					setFormattedText(valueView, (int)selected_val + " days");
				}
			}
		} catch (Exception e) {
			Log.e("Error", e.getMessage());
		}

		// The height follows the number of lines now in the container.
		updateHeight(linesContainer.getChildCount());

	}


	private List<String> getOptions() {

		List<String> list = new ArrayList<String>();

		if (mPageType == 1) {

			// Eleven entries, index i standing for 15 + i degrees, the same offset used when
			// preselecting and on OK.
			for (int i = 15; i <= 25; i++) {
				list.add(i + unitString_degree);
			}

		} else {
			list.add("1 day");
			list.add("2 days");
			list.add("3 days");
		}
		return list;
	}

	@Override
	public void addUrisForListView(LdmValueGroup valueGroup) {
		// Add the measurement URIs
		super.addUrisForListView(valueGroup);
		// Both settings and the state are requested whatever the page type, so one URI list serves
		// either wheel and the read-back group built on OK.
		valueGroup.addChild(LdmUris.MIXIT_SUMMERMODE_THRESHOLD);
		valueGroup.addChild(LdmUris.MIXIT_SUMMERMODE_AVGPERIOD);
		valueGroup.addChild(LdmUris.MIXIT_SUMMERMODE_STATE);
	}

	@Override
	public void valueNotificationAsListItem(LdmValues measurements) {
		setDefaultView();// For disabling the widget and showing grayed out
		// view.
		inflateMeasurementLines();
	}


	/***
	 * Handles OK click.
	 */
	private void handleOkClicked() {

		LdmRequestSet set = new LdmRequestSet();
		if (mPageType == 1) {
			// Index 3 gives 18, which is converted from °C to the K unit before sending, matching
			// how the value is read back.
			int Val = wheelView.getSelectedItemIndex() + 15;

			double val_K = UnitConversion.convertValue(R10KApplication.getInstance().getResources()
					.getString(R.string.unit_degree_celsius), R10KApplication.getInstance().getResources()
					.getString(R.string.unit_K), Val);

			set.setScaled(LdmUris.MIXIT_SUMMERMODE_THRESHOLD, val_K);
		} else {
			// Index 0 means 1 day, so the sent value is always 1 more than the index.
			int Val = wheelView.getSelectedItemIndex() + 1;
			set.setScaled(LdmUris.MIXIT_SUMMERMODE_AVGPERIOD, Val);
		}

		set.setNoPiggyBackPoll(true);
		// The item's own values are read back in the same request, so the list shows what the pump holds.
		LdmValueGroup readBack = new LdmValueGroupImpl();
		addUrisForListView(readBack);
		set.setPollGroup(readBack);
		gc.sendRequestSetThenFinish(set);
	}

	@Override
	public boolean isVisibileInList() {
		return true;
	}
}

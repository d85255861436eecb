/*
 * Lets the user pick the fieldbus bit rate on a wheel and writes the choice to the device.
 * showAsRootWidget reads the available options of MIXIT_SETPOINT_FIELDBITRATE, sorts them and
 * filters them into display_options by page type. It feeds that list to a WheelView with the
 * current option preselected. The custom OK row sends the selected option in a request set that
 * finishes the widget, and the standard OK button is hidden. In list view, the widget shows only a
 * title row that enters this widget on tap.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MixitBaudRateWidget extends GuiWidget
{
	
	private Context mContext;
	private WheelView wheelView;
	/**
	 * Page type 1 drops the option with value 9; any other type keeps only values above 2.
	 */
	private int mPagetype=0;
	private List<LdmOptionValue> avil_options;
	/**
	 * Shared by the adapter and getselectedOption, so the wheel's selected index maps straight to
	 * an entry here.
	 */
	private List<LdmOptionValue> display_options= new ArrayList<LdmOptionValue>();

	public MixitBaudRateWidget(GuiContext gc, String title, int level, int type)
	{
		super(gc, title, level);
		mPagetype=type;
	}
	
	@Override
	public GuiWidget.App getAppKind()
	{
		return App.REMOTE;
	}
	
	@Override
	public void showAsRootWidget(ViewGroup rootLayout)
	{
		super.showAsRootWidget(rootLayout);

		mContext=rootLayout.getContext();
		ViewGroup root = inflateViewGroup(R.layout.baud_rate_layout, rootLayout);
		wheelView = new WheelView();

		LinearLayout layout = (LinearLayout) root.findViewById(R.id.baud_container);
		LinearLayout okCommand = (LinearLayout) root.findViewById(R.id.final_ok);

		okCommand.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Without available options the wheel is empty and there is nothing to send.
				if (!display_options.isEmpty())
					sendValueToPump(getselectedOption());
			}
		});

		LdmMeasure stBitrateMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SETPOINT_FIELDBITRATE);
		inflateViewGroup(R.layout.wheelwidget, layout);

		// Looked up from rootLayout, after wheelwidget has been inflated into the container.
		LinearLayout wheelLayout = (LinearLayout) rootLayout.findViewById(R.id.wheelwidget_horizontal);
		
		avil_options = stBitrateMeasure.getAvailableOptions();
		// With no available options, setDisplayOptions leaves the list empty and the OK row sends
		// nothing.
		if(avil_options!=null){
		compare(avil_options);
		}
		setDisplayOptions();

		LdmOptionValueWheelViewAdapter baudRateAdapter = new LdmOptionValueWheelViewAdapter(rootLayout.getContext(), display_options);
		wheelView.setAdapter(baudRateAdapter);

		wheelView.inflateInto(wheelLayout, 240);

		// The match is found before any user input, so the wheel opens on the device's current
		// option or on index 0.
		wheelView.setSelectedItem(getSelectedval(stBitrateMeasure.getLdmOptionValue()));
		View ok = rootLayout.findViewById(R.id.general_ok_button);
		ok.setVisibility(View.GONE);

	}

	private LdmOptionValue getselectedOption() {
		return display_options.get(wheelView.getSelectedItemIndex());
	}


	private void sendValueToPump(LdmOptionValue ldmOptionValue) {

		LdmRequestSet request = new LdmRequestSet();
		request.setOption(LdmUris.MIXIT_SETPOINT_FIELDBITRATE, ldmOptionValue);

		request.setNoPiggyBackPoll(true);

		gc.sendRequestSetThenFinish(request);
	}

	private int getSelectedval(LdmOptionValue avilableOptionvalue) {
		for (int i = 0; i < display_options.size(); i++) {
			// Reference comparison: it matches only when getLdmOptionValue returns an instance
			// from the options list; otherwise index 0, the lowest shown value, is selected.
			if (display_options.get(i) == avilableOptionvalue)
				return i;
		}
		return 0;

	}

	private void setDisplayOptions() {
		display_options.clear();
		if (avil_options == null)
			return;
		if (mPagetype == 1) {

			for (int j = 0; j < avil_options.size(); j++) {
				// With option values 2, 3 and 9, page type 1 shows 2 and 3, while any other type
				// shows 3 and 9.
				if (avil_options.get(j).getValue() != 9)
					display_options.add(avil_options.get(j));
			}
		} else {
			for (int i = 0; i < avil_options.size(); i++) {
				if (avil_options.get(i).getValue() > 2)
					display_options.add(avil_options.get(i));
			}

		}
		// Filtering keeps the sorted order, and this sort keeps the shown list ascending by value.
		compare(display_options);
	}

	private void compare(List<LdmOptionValue> avil) {
		Collections.sort(avil, new Comparator<LdmOptionValue>() {
			@Override
			public int compare(LdmOptionValue o1, LdmOptionValue o2) {
				// Ascending by value: a negative result puts o1 first.
				return (o1.getValue() - o2.getValue());
			}
		});

	}

	@Override
	public void showInListView(ViewGroup rootLayout)
	{
		mContext = rootLayout.getContext();
		// helpListLayout is the inherited field that holds the list-view row.
		helpListLayout = inflateViewGroup(R.layout.measurewidget, rootLayout);

		TextView topTitle = (TextView) helpListLayout.findViewById(R.id.measure_title);
		String levelTitle = getTopTitle(mContext);
		setFormattedText(topTitle, levelTitle);

		helpListLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				gc.enterGuiWidget(MixitBaudRateWidget.this);
			}
		});
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup set)
	{
		super.addUrisForRootWidget(set);
		set.addChild(LdmUris.MIXIT_SETPOINT_FIELDBITRATE);
	}

	@Override
	public String getTopTitle(Context context) {
		return mapStringKeyToString(context,"wn.Choose_baud_rate");
	}


	public static class LdmOptionValueWheelViewAdapter extends WheelView.WheelViewAdapter<LdmOptionValue>
	{
		public LdmOptionValueWheelViewAdapter(Context ctx, List<LdmOptionValue> values) {
			super(ctx, values);
		}

		@Override
		protected String getDisplayName(LdmOptionValue value) {
			String baudRate = value.getName();
			// Every "baud" gets a space before it, so a name such as "19200baud" shows as "19200
			// baud"; names without "baud" stay unchanged.
			return baudRate.replace("baud", " baud" );
		}
	}
	
}

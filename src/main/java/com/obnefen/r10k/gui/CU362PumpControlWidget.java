/*
 * Lists one tappable row for each pump whose availability measure is nonzero and, when a row is
 * tapped, opens a CU362PumpControlAdapter for that pump. The row text is the pump's localized
 * name, and it is passed on as the adapter's title so the adapter can tell which pump to control.
 * pumpAvaiableArray and PUMP_AVAIABLE_URIS are parallel arrays: index i pairs the wn_Pump_(i+1)
 * string with pump i+1's availability URI. avaiablePumps counts the same six availability values.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.caps.gui.HelpTag;
import com.obnefen.caps.gui.OnListItemClicked;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValues;

import java.util.ArrayList;
import java.util.List;

public class CU362PumpControlWidget extends GuiWidget {

	private Context context;

	private List<HelpTag> tags;
	private String[] pumpAvaiableArray =null;
	/**
	 * Must stay the same length and order as pumpAvaiableArray, because the loop in
	 * showAsRootWidget indexes both with the same i.
	 */
	private static final LdmUri[] PUMP_AVAIABLE_URIS = {LdmUris.CU362_PUMP1_AVAIABLE, LdmUris.CU362_PUMP2_AVAIABLE,
			LdmUris.CU362_PUMP3_AVAIABLE, LdmUris.CU362_PUMP4_AVAIABLE, LdmUris.CU362_PUMP5_AVAIABLE, LdmUris.CU362_PUMP6_AVAIABLE};


	public CU362PumpControlWidget(GuiContext gc, String name, int id) {
		super(gc, name, id);
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		ViewGroup scrollView = super.makeScrollView(rootLayout);
		this.context = scrollView.getContext();

		tags = new ArrayList<HelpTag>();
		// Built here rather than at field initialisation because the strings need the Context,
		// which is only known once the scroll view exists.
		pumpAvaiableArray = new String[]{context.getResources().getString(R.string.wn_Pump_1), context.getResources().getString(R.string.wn_Pump_2), context.getResources().getString(R.string.wn_Pump_3), context.getResources().getString(R.string.wn_Pump_4), context.getResources().getString(R.string.wn_Pump_5), context.getResources().getString(R.string.wn_Pump_6)};
		
		// Each title is shown only when its own pump is available. For example, pumps 1 and 4
		// available show the wn_Pump_1 and wn_Pump_4 rows.
		LdmValues values = gc.getCurrentMeasurements();

		for (int i = 0; i < pumpAvaiableArray.length; i++) {
			// The measure is dereferenced directly, so a null from getMeasure for any of the six
			// URIs would throw NullPointerException.
			if (values.getMeasure(PUMP_AVAIABLE_URIS[i]).getScaledValue() != 0) {
				inflateUnitCategory(scrollView, context, pumpAvaiableArray[i]);
			}
		}
	}


	protected void inflateUnitCategory(ViewGroup rootLayout, final Context context, final String application) {

		// Inflate a new measure line.
		ViewGroup measureRow;

		measureRow = (ViewGroup) inflateOrphanView(R.layout.measurewidget, context);
		// Every row is tagged with the same shared tags list, which this class creates empty and
		// never adds to.
		measureRow.setTag(R.id.help_tag_id, tags);

		TextView tv;
		tv = (TextView) measureRow.findViewById(R.id.measure_title);
		tv.setText(application);
		// TextView.setHeight takes pixels, so the row height does not scale with screen density.
		tv.setHeight(70);

		measureRow.setOnClickListener(new View.OnClickListener() {

			// Each row gets its own listener instance, so the two-second window applies per row.
			// It is measured from the last accepted click: clicks at 1000 ms and 2500 ms send only
			// the first, while a click at 3100 ms is accepted.
			private long lastClickAt = 0;

			@Override
			public void onClick(View v) {
				// Ignore repeated clicks within two seconds
				if (Math.abs(SystemClock.uptimeMillis() - lastClickAt) > 2000L) {
					applicationListRowClicked(v);
					lastClickAt = SystemClock.uptimeMillis();
				}
			}
		});

		rootLayout.addView(measureRow);
	}


	private void applicationListRowClicked(View view) {
		// The root of R.layout.measurewidget must be a FrameLayout, or this cast throws
		// ClassCastException.
		FrameLayout v = (FrameLayout) view;
		TextView tv = (TextView) v.findViewById(R.id.measure_title);
		// This text is the wn_Pump_n string set in inflateUnitCategory, which is exactly what the
		// adapter compares its title against.
		String application = tv.getText().toString();


		CU362PumpControlAdapter widget =
				new CU362PumpControlAdapter(gc, "", this.getId() + 1, application, new OnListItemClicked<Integer>() {
					@Override
					public void onItemClicked(Integer payload) {
					}
				});
		// Hands the new widget to gc to show; the adapter returns through gc.widgetFinished or
		// sendRequestSetThenFinish.
		gc.enterGuiWidget(widget);
	}

	@Override
	public GuiWidget.App getAppKind() {
		return GuiWidget.App.REMOTE;
	}



	//Calculate avaiable pumps
	public int avaiablePumps(LdmValues values){
		LdmMeasure pump1 = values.getMeasure(LdmUris.CU362_PUMP1_AVAIABLE);
		LdmMeasure pump2 = values.getMeasure(LdmUris.CU362_PUMP2_AVAIABLE);
		LdmMeasure pump3 = values.getMeasure(LdmUris.CU362_PUMP3_AVAIABLE);
		LdmMeasure pump4 = values.getMeasure(LdmUris.CU362_PUMP4_AVAIABLE);
		LdmMeasure pump5 = values.getMeasure(LdmUris.CU362_PUMP5_AVAIABLE);
		LdmMeasure pump6 = values.getMeasure(LdmUris.CU362_PUMP6_AVAIABLE);

		int avaiablepumps=0;
		if(pump1.getScaledValue()!=0)
		{
			avaiablepumps++;
		}
		if(pump2.getScaledValue()!=0)
		{
			avaiablepumps++;
		}
		if(pump3.getScaledValue()!=0)
		{
			avaiablepumps++;
		}
		if(pump4.getScaledValue()!=0)
		{
			avaiablepumps++;
		}
		if(pump5.getScaledValue()!=0)
		{
			avaiablepumps++;
		}
		if(pump6.getScaledValue()!=0)
		{
			avaiablepumps++;
		}

		return avaiablepumps;

	}
}

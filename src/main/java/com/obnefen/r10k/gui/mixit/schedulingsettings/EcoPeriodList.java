/*
 * Shows a list row summarising the eco period: the operation mode and, only while that mode is
 * temperature setback, the setback in degrees Celsius; tapping the row opens EcoPeriod. Parameters
 * from addParam fill the key and URI lists in pairs, and each value notification reads the first
 * two pairs.
 */
package com.obnefen.r10k.gui.mixit.schedulingsettings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.DisplayMeasurement;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.HelpOverlayContents;
import com.obnefen.r10k.gui.MeasureWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

public class EcoPeriodList extends MeasureWidget {

	private int mPageType = 0;
	private boolean isSetBackVisible = true;
	private String mPageName;
	private Context context;

	public EcoPeriodList(GuiContext gc, String widgetName, int viewId) {
		super(gc, widgetName, viewId);
		mPageName = widgetName;
		this.disableUri = LdmUris.MIXIT_SUMMERMODE_STATE;
		this.disabledValue = "0";
	}

	@Override
	public void showInListView(ViewGroup rootLayout) {
		super.showInListView(rootLayout);
		context = rootLayout.getContext();
		setFormattedText((TextView) listButton.findViewById(R.id.measure_title), getName());
		setupEnterArrow();
		listButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens EcoPeriod outside the assist flow, so its starting page follows the pump's
				// operation mode.
				gc.enterGuiWidget(new EcoPeriod(gc, "ecoperiod", getId(),
						false, null));
			}
		});
	}

	@Override
	public HelpOverlayContents getShowInListHelpMap(Context ctx) {
		HelpOverlayContents ret = new HelpOverlayContents();
		if (mPageType == 1) {
			ret.put(listButton,
					R.string.helptitle_outdoor_temprature_mode,
					R.string.help_outdoor_average_period);
		} else {
			ret.put(listButton,
					R.string.helptitle_outdoor_average_period,
					R.string.help_outdoor_temprature_mode);
		}
		return ret;
	}

	@Override
	public String getTopTitle(Context ctx) {
		return mPageName;
	}

	@Override
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void addUrisForListView(LdmValueGroup outurl) {
		super.addUrisForListView(outurl);
		outurl.addChild(LdmUris.MIXIT_OPERATION_MODE);
		outurl.addChild(LdmUris.MIXIT_SETPOINT);
	}

	@Override
	public void valueNotificationAsListItem(LdmValues measurements) {
		setDefaultView();
		// Needs at least two addParam calls, or get(i) throws IndexOutOfBoundsException.
		for (int i = 0; i < 2; i++) {
			TextView value_txt = getValueView(i);
			TextView value_name = getNameView(i);
			String key = keyList.get(i);
			LdmUri uri = uriList.get(i);
			value_name.setVisibility(View.VISIBLE);
			value_txt.setVisibility(View.VISIBLE);
			LdmMeasure ldmMeasure = measurements.getMeasure(uri);

			// The mode pair must come before the setback pair, since it sets the isSetBackVisible
			// flag that the setback pair reads in the same pass.
			if (key.equals("mode")) {
				setFormattedText(value_name, mapStringKeyToString(context,
						"ecoperiod_mode") + " : ");

				if (ldmMeasure != null) {
					int operationValue = (int) ldmMeasure.getScaledValue();
					// 0 shows temperature setback and keeps the setback line; 1 shows MIXIT off
					// and hides it; other values show the no-value display and leave
					// isSetBackVisible as it was.
					switch (operationValue) {
						case 0:
							setFormattedText(value_txt, mapStringKeyToString(
									context, "ecoschedule_temp_setback"));
							isSetBackVisible = true;
							break;
						case 1:
							setFormattedText(value_txt, mapStringKeyToString(
									context, "ecoschedule_mixit_off"));
							isSetBackVisible = false;
							break;
						default:
							updateTextWidget(value_txt,
									DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
					}
				} else {
					setFormattedText(value_txt, "-");
				}
			} else if (key.equals("setback")) {
				if (isSetBackVisible) {
					setFormattedText(value_name, mapStringKeyToString(
							context, "ecoperiod_setback") + " : ");

					if (ldmMeasure != null) {
						// The cast binds before the multiplication, so the value is truncated
						// toward zero and then negated: a scaled value of -5.7 becomes -5 and
						// shows as 5.
						int setback = (int) ldmMeasure.getScaledValue() * -1;
						setFormattedText(
								value_txt,
								setback
										+ " "
										+ GuiWidget.mapUnitString(
										context,
										context.getResources().getString(R.string.unit_degree_celsius)));
					} else {
						setFormattedText(value_txt, "-");
					}
				} else {
					// GONE takes both views out of the layout while the mode is off.
					value_name.setVisibility(View.GONE);
					value_txt.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void addParam(String key, String value) {
		// Keeps keyList and uriList index-aligned; value is a URI string wrapped in LdmUriImpl.
		keyList.add(key);
		uriList.add(new LdmUriImpl(value));
	}

	@Override
	public boolean isVisibileInList() {
		return true;
	}

}

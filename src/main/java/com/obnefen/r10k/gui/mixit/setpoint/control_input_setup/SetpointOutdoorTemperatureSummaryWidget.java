/*
 * Builds a read-only summary of the sensor setup. On show, it inflates a layout and appends rows
 * to its detail_report container through inflateIOCategory, which makes either a header row or a
 * key/value row. Values come from two places: the delegate's URI-keyed map (electric config, min
 * and max) and the context's current measurements (five heat curve points). Each group of rows is
 * also sent to the tracker through addTrackerPageName, using the shared contextData map, which is
 * cleared before each group. The hint picks the titles and tracker names, and a null or empty hint
 * adds the heat-curve section.
 */
package com.obnefen.r10k.gui.mixit.setpoint.control_input_setup;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiContextDelegate;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.io.CIOClass;
import com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint.MixitGuiContextDelegate;
import com.obnefen.r10k.gui.mixit.util.ApplicationAdobeTrackerSelection;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class SetpointOutdoorTemperatureSummaryWidget extends GuiWidget {
	private MixitGuiContextDelegate gcd;
	/**
	 * Value TextViews of key/value rows, keyed by their fixed row position (0 to 12). Header rows
	 * are not stored.
	 */
	private HashMap<Integer, TextView> layoutGroup = new HashMap<Integer, TextView>();
	/**
	 * A LinkedHashMap, so tracker entries keep their insertion order.
	 */
	public HashMap<String, String> contextData = new LinkedHashMap<String, String>();
	/**
	 * Set in showAsRootWidget before any row is built; rangeText and addHeatCurve append it to
	 * values.
	 */
	private String unitDegree;
	public String hint;
	private final String configTemp = "configtemp";

	public SetpointOutdoorTemperatureSummaryWidget(GuiContext gc, String name, int id, String hint) {
		super(gc, name, id);
		for (GuiContextDelegate delegte : gc.getListDelegate())
			if (delegte instanceof MixitGuiContextDelegate) {
				this.gcd = (MixitGuiContextDelegate) delegte;
				break;
			}
		this.hint = hint;
	}

	@Override
	public String getTopTitle(Context context) {
		if(hint!=null&&hint.equalsIgnoreCase(configTemp)){
			return context.getString(R.string.configure_temperature_sensor);
		}else {
			return context.getString(R.string.ov_outdoor_temp_sensor);
		}

	}

	@Override
	public GuiWidget.App getAppKind() {
		return null;
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {
		super.showAsRootWidget(rootLayout);
		// Rows are added to detail_report, not straight into rootLayout.
		ViewGroup main_setpoint_layout = inflateViewGroup(R.layout.outdoor_temperature_summary, rootLayout);
		LinearLayout detail_report = (LinearLayout) main_setpoint_layout.findViewById(R.id.detail_report);
		Context context = main_setpoint_layout.getContext();
		// Must run before initializedView, or every value would end with "null".
		unitDegree = mapUnitString(context, context.getString(R.string.unit_degree_celsius));
		initializedView(detail_report);
		if(hint!=null&&hint.equalsIgnoreCase(configTemp)){
			TrackerUtils.getTrackerInstance().trackPage("configureTemperatureSensorSummaryShown");

		}else {
			TrackerUtils.getTrackerInstance().trackPage("outdoorTemperatureSensorSummaryShown");

		}

	}

	private void initializedView(ViewGroup rootLayout) {
		contextData.clear();
		// Only config 1 or 7 is expected. Any other value yields -1, and the sensor type row then
		// shows "-".
		int sensorTypeSelected = getSlectedItemPosition();

		ApplicationAdobeTrackerSelection.AnalogSensor[] mAnalogSensor = ApplicationAdobeTrackerSelection.AnalogSensor.values();
		CIOClass.AnalogInputScreen5[] analogTemp = CIOClass.AnalogInputScreen5.values();
		CIOClass.SensorTemp[] setPointTemp = CIOClass.SensorTemp.values();
		CIOClass.SensorRange[] sensorRange = CIOClass.SensorRange.values();

		// The ternary avoids indexing the enum with -1. Otherwise the key is "ov." plus the
		// lowercased AnalogInputScreen5 name at the position getSlectedItemPosition returns.
		inflateIOCategory(0, rootLayout, "wn.Sensor_type", sensorTypeSelected < 0 ? "" : mapStringKeyToString(rootLayout.getContext(), "ov." + analogTemp[sensorTypeSelected].name().toLowerCase()), false);
		if (sensorTypeSelected >= 0)
			contextData.put("sensorType", Utils.toCamelCase(mAnalogSensor[sensorTypeSelected].name().toLowerCase()));
		addTrackerPageName(contextData);
		// Range rows appear only for position 1, which getSlectedItemPosition returns for electric
		// config 1.
		if (sensorTypeSelected == 1) {
			contextData.clear();
			inflateIOCategory(1, rootLayout, "sensor_range", "", true);
			// rangeText strips the Float's trailing ".0", so 20.0 is shown as "20" followed by the
			// degree unit. A missing value is shown as "-".
			inflateIOCategory(2, rootLayout, sensorRange[0].name(), rangeText(gcd.getUriKeyValue().get(LdmUris.LCLCD_MIN_2048.getUri())), false);
			inflateIOCategory(3, rootLayout, sensorRange[1].name(), rangeText(gcd.getUriKeyValue().get(LdmUris.LCLCD_MAX_2048.getUri())), false);
			// The tracked values come from the same rangeText output as the rows, read from the
			// map again.
			contextData.put("minValue", Utils.toCamelCase(rangeText(gcd.getUriKeyValue().get(LdmUris.LCLCD_MIN_2048.getUri()))));
			contextData.put("maxValue", Utils.toCamelCase(rangeText(gcd.getUriKeyValue().get(LdmUris.LCLCD_MAX_2048.getUri()))));
			addTrackerPageName(contextData);
		}
		// A "configtemp" hint skips this block, so positions 4 to 9 are never created.
		if(hint==null||hint.isEmpty()) {
			inflateIOCategory(4, rootLayout, "heat_curve_setpoint", "", true);

			LdmMeasure setPointTemp_1 = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y0);
			LdmMeasure setPointTemp_2 = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y1);
			LdmMeasure setPointTemp_3 = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y2);
			LdmMeasure setPointTemp_4 = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y3);
			LdmMeasure setPointTemp_5 = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_FIVE_POINT_GRAPH_Y4);

			// Positions 5 to 9 pair in order with SensorTemp constants 0 to 4 and measures Y0 to
			// Y4.
			addHeatCurve(5, 0, setPointTemp_1, setPointTemp, rootLayout);
			addHeatCurve(6, 1, setPointTemp_2, setPointTemp, rootLayout);
			addHeatCurve(7, 2, setPointTemp_3, setPointTemp, rootLayout);
			addHeatCurve(8, 3, setPointTemp_4, setPointTemp, rootLayout);
			addHeatCurve(9, 4, setPointTemp_5, setPointTemp, rootLayout);
		}

		inflateIOCategory(10, rootLayout, "wn.Wiring", "", true);
		if (gcd != null) {


			contextData.clear();
			// Terminal rows are fixed text: terminal 3 on CIO1 and terminal 4 on GND.
			inflateIOCategory(11, rootLayout, "terminal3", "CIO1", false);
			inflateIOCategory(12, rootLayout, "terminal4", "GND", false);
			contextData.put("termilnal3", "CIO1");
			contextData.put("termilnal4", "GND");
			addTrackerPageName(contextData);
		}

	}

	private void addTrackerPageName(HashMap<String, String> contextData) {
		// Picks the tracking name from the hint, matching the page name chosen in
		// showAsRootWidget.
		if(hint!=null&&hint.equalsIgnoreCase(configTemp)){
			Utils.addTracking("configureTemperatureSensorSummary", contextData);

		}else{
			Utils.addTracking("outdoorTemperatureSensorSummary", contextData);

		}
	}

	/*
	 * add category title for the selected value
	 */
	private void inflateIOCategory(int pos, ViewGroup rootLayout, String categoryName, String categoryValue, boolean isHeader) {
		// Each call inflates a new row at the end of rootLayout, so rows appear in call order; pos
		// only keys layoutGroup.
		ViewGroup multi_category_layout = inflateViewGroup(R.layout.setpoint_summary_row, rootLayout);
		LinearLayout main_content = (LinearLayout) multi_category_layout.findViewById(R.id.row_sub);
		LinearLayout title_content = (LinearLayout) multi_category_layout.findViewById(R.id.row_title);

		TextView category_key = (TextView) multi_category_layout.findViewById(R.id.horizontal_list_key);
		TextView category_value = (TextView) multi_category_layout.findViewById(R.id.horizontal_list_value);
		TextView title = (TextView) multi_category_layout.findViewById(com.ti.ti_oad.R.id.title);

		if (isHeader) {
			title.setTextColor(Color.BLACK);
			title.setText(mapStringKeyToString(rootLayout.getContext(), categoryName));
			title_content.setVisibility(View.VISIBLE);
			main_content.setVisibility(View.GONE);
		} else {
			main_content.setVisibility(View.VISIBLE);
			title_content.setVisibility(View.GONE);
			// A later row with the same pos replaces the earlier TextView in the map.
			layoutGroup.put(pos, category_value);
			category_key.setText(mapStringKeyToString(rootLayout.getContext(), categoryName));
			// TextUtils.isEmpty treats null and "" alike, so both show "-".
			if (!TextUtils.isEmpty(categoryValue))
				category_value.setText(categoryValue);
			else
				category_value.setText("-");

		}
	}

	private String rangeText(Object value) {
		// Null returns "" rather than the unit alone, which lets inflateIOCategory show "-". The
		// regex is anchored at the end: 0.0 becomes "0", while 20.5 stays "20.5".
		return value == null ? "" : String.valueOf(value).replaceAll("\\.0$", "") + unitDegree;
	}

	private int getSlectedItemPosition() {
		int position = -1;
		// The map value must be a Float or null. Config 7 maps to position 0, config 1 to position
		// 1, and anything else leaves -1.
		Float controlType = (Float) gcd.getUriKeyValue().get(LdmUris.LCLCD_ELECTRIC_CONFIG_2048.getUri());
		if (controlType != null) {
			switch (controlType.intValue()) {
				case 1:
					position = 1;
					break;
				case 7:
					position = 0;
					break;
				default:
					break;
			}
		}
		return position;

	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup group) {
		super.addUrisForRootWidget(group);
		// These are the data points the summary reads: electric config, min and max, plus heat
		// curve and source values.
		List<LdmUri> list = new ArrayList<LdmUri>();
		list.add(LdmUris.LCLCD_ELECTRIC_CONFIG_2048);
		list.add(LdmUris.HEAT_CURVE_Y_PARENT);
		list.add(LdmUris.MIXIT_SETPOINT_SOURCE);
		list.add(LdmUris.LCLCD_MIN_2048);
		list.add(LdmUris.LCLCD_MAX_2048);
		list.add(LdmUris.MIXIT_OUTDOOR_TEMPATURE_TEMP_SOURCE);
		list.add(LdmUris.MIXIT_OUTDOOR_TEMPATURE_TEMP_ID);
		addUriList(group, list);
		list.clear();
	}

/*
 * measure and add the heat curve value for the summary screen 
 */
	private void addHeatCurve(int pos, int temp_enum, LdmMeasure valHeatCurve, CIOClass.SensorTemp[] setPointTemp, ViewGroup rootLayout) {
		contextData.clear();
		String val = "-";
		if (valHeatCurve != null) {
			// The int cast truncates toward zero, so 45.7 becomes "45" and -3.6 becomes "-3".
			// Unlike rangeText, a space separates the number from the unit.
			val = (int) valHeatCurve.getScaledValue() + " " + unitDegree;
		}
		inflateIOCategory(pos, rootLayout, setPointTemp[temp_enum].name(), val, false);
		// The tracker key is the SensorTemp constant name, and the value is the same text shown in
		// the row.
		contextData.put(setPointTemp[temp_enum].name(), Utils.toCamelCase(val));
		addTrackerPageName(contextData);
	}

}

/*
 * Shows a MIXIT unit's application and hydraulic setup as a screen, with one piping-diagram panel
 * of live readings, and adds setpoint, fieldbus, limiter and schedule rows to a report.
 * showAsRootWidget inflates the layout, lets updateDashboardPidUI pick one of four diagram panels
 * and bind that panel's child views to fields, then fills the texts through
 * settingApplicationValue, setValuesonImage and showHideFeedbackSensor. Each value notification
 * repeats the binding and filling in the same order, because setValuesonImage writes only into the
 * views bound most recently. addValuesToReport reads the current measurements through gc and turns
 * coded values into localized rows, using small position helpers that index the private option
 * enums.
 */
package com.obnefen.r10k.gui.mixit.setpoint.assistsetpoint;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.gui.RefreshKind;
import com.obnefen.r10k.gui.io.CIOClass;
import com.obnefen.r10k.gui.mixit.MixitPIImageSettingWidget;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.report.Report;
import com.obnefen.r10k.report.ReportValue;

import java.util.ArrayList;
import java.util.List;

public class ApplicationsHydraulicsWidget extends GuiWidget {
	
	/**
	 * When false, each root value notification also rewrites the application, valve and circuit
	 * texts through updateValueView and then sets isReturning.
	 */
	private boolean ISFromAssists;
	/**
	 * Static, so one value is shared by every instance of this widget;
	 * valueNotificationAsRootWidget sets it to true when ISFromAssists is false.
	 */
	static public boolean isReturning = false;
	private TextView applicationValue;
	private TextView valveValue;
	private TextView circuitValue;
	private TextView orientationValue;
	private LinearLayout feedbackSensor;
	private TextView sensorValue;
	private ViewGroup rootLayout;
	/**
	 * Context of the inflated layout, set in showAsRootWidget; setValuesonImage uses it to load
	 * the setpoint label strings.
	 */
	private Context mContext;

	/**
	 * Position 0 is the application type and position 1 the hydraulic config;
	 * settingApplicationValue and valueNotificationAsRootWidget read both by these positions.
	 */
	private LdmUri[] URIS = { LdmUris.MIXIT_APPLICATION_TYPE, LdmUris.MIXIT_HYDRAULIC_CONFIG};
	
	/**
	 * Handed to Utils.gcdDelegate each time a delegate is needed for the application area type
	 * lookup.
	 */
	private MixitGuiContextDelegate mixitGuiContextDelegate = null;

	private TextView thermalPowerTextView;

	private TextView valveSupplyTextView;

	private TextView requestedValveTextView;

	private TextView pumpFlowTextView;

	private TextView pumpHeadTextView;

	private TextView returnTemperature;

	private TextView supplyFlowTemperature;

	private TextView effectiveTemperatureSetpointTwo;

	private TextView pumpMediaTemperature;

	private TextView effectiveTemperatureSetpointOne;

	private TextView zoneAirSupplyTemperature;

	private TextView outdoorTemperature;

	/**
	 * This field and the ones below it, down to outdoorImage, are bound by setValueOnView to
	 * children of the panel shown at that moment, so they can point at a different panel after
	 * each refresh.
	 */
	private ImageView pidImage;
	
	/**
	 * Four alternative diagram panels; makeViewVisible leaves at most one of them shown.
	 */
	private LinearLayout rightInjection,leftInjection,rightMixing,leftMixing;
	private TextView pumpFlowText;

	private TextView pumpHeadText;

	private LinearLayout airZoonTemp;

	private LinearLayout valveSupplyAndThermalpower;

	private ImageView outdoorImage;
	
	/**
	 * ISFromAssists is only stored here; it decides later whether notifications also refresh the
	 * summary texts and set isReturning.
	 */
	public ApplicationsHydraulicsWidget(GuiContext gc, String title, int barcode, boolean ISFromAssists) {
		super(gc, title, barcode);
		this.ISFromAssists = ISFromAssists;
	}

	@Override
	public void showAsRootWidget(ViewGroup containerLayout) {
		super.showAsRootWidget(containerLayout);

		
		// The layout is inflated into a scroll view made by the base class; its context is kept
		// for string and resource lookups in later calls.
		rootLayout = inflateViewGroup(R.layout.mixit_application_hydraullic, super.makeScrollView(containerLayout));
		mContext= rootLayout.getContext();
		
		// Must run before setValuesonImage, because it binds the reading views that
		// setValuesonImage writes into.
		updateDashboardPidUI(rootLayout);
		
		TextView applicationText = (TextView) rootLayout
				.findViewById(R.id.application);
		applicationValue = (TextView) rootLayout
				.findViewById(R.id.applicationValue);
		TextView valveText = (TextView) rootLayout.findViewById(R.id.valve);
		valveValue = (TextView) rootLayout.findViewById(R.id.valveValue);
		TextView circuitText = (TextView) rootLayout.findViewById(R.id.circuit);
		circuitValue = (TextView) rootLayout.findViewById(R.id.circuitValue);
		TextView orientationText = (TextView) rootLayout
				.findViewById(R.id.orientation);
		orientationValue = (TextView) rootLayout
				.findViewById(R.id.orientationValue);

		TextView sensorText = (TextView) rootLayout
				.findViewById(R.id.sensor_status);
		sensorValue = (TextView) rootLayout.findViewById(R.id.sensor_value);
		// Each label is its localized string followed by a colon.
		applicationText.setText(rootLayout.getResources().getString(
				R.string.wn_Application) + ":");
		valveText.setText(rootLayout.getResources().getString(R.string.wn_Valve)
				+ ":");
		circuitText.setText(rootLayout.getResources().getString(
				R.string.wn_Circuit)
				+ ":");
		orientationText.setText(rootLayout.getResources().getString(
				R.string.wn_Valveorientation)
				+ ":");
		sensorText.setText(rootLayout.getResources().getString(R.string.wn_Status)
				+ ":");
		// Texts are filled only after all value views above are found, since both calls write into
		// those fields.
		settingApplicationValue();
		setValuesonImage();

		TrackerUtils.getTrackerInstance().trackPage("applicationAndHydraulicsShown");
		LinearLayout LLApp = (LinearLayout) rootLayout.findViewById(R.id.linearLayoutApp);
		// Tapping the application row opens an AssistSetPointWidget with the "apphydraluics" key;
		// the feedback sensor row below does the same with its own title, number and key.
		LLApp.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				TrackerUtils.getTrackerInstance().trackEvent("applicationandhydraulicsClicked");
				gc.enterGuiWidget(new AssistSetPointWidget(gc,"Application and hydraulics", 210000000,"apphydraluics"));
			}
		});

		feedbackSensor = (LinearLayout) rootLayout.findViewById(R.id.feedbackSensor);
		feedbackSensor.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				TrackerUtils.getTrackerInstance().trackEvent("feedbackSensorClicked");
				gc.enterGuiWidget(new AssistSetPointWidget(gc,"Feedbacksensor", 2200000, "feeedbacksensor"));
			}
		});
		 // Called last, after feedbackSensor is bound, since it changes that row's visibility.
		 showHideFeedbackSensor();

	}

	/**
	 * Fills the four configuration texts. With an application area type of 0 the application text
	 * comes from the application-type measure's option value; otherwise the area type indexes
	 * ApplicationAreaSelection, so area type 2 shows the mapped name of its third constant. Valve
	 * and circuit both index their CIOClass enums with the same hydraulic-config option value, so
	 * option value 1 gives valveType[1] and circuitType[1].
	 */
	public void settingApplicationValue() {
		CIOClass.ValveType[] valveType = CIOClass.ValveType.values();
		CIOClass.CircuitType[] circuitType = CIOClass.CircuitType.values();
		LdmValues currentMeasurements = gc.getCurrentMeasurements();
		LdmMeasure applicationValueMesaurment = gc.getCurrentMeasurements().getMeasure(URIS[0]);
		LdmMeasure hydraluicValueMesaurment = gc.getCurrentMeasurements().getMeasure(URIS[1]);

		MixitGuiContextDelegate delegate = Utils.getInstance().gcdDelegate(gc, mixitGuiContextDelegate);
		
		if(Utils.getInstance().getApplicationAreaTypeValue(delegate,gc) == 0){
			applicationValue.setText(mapOptionValueToString(rootLayout.getContext(), applicationValueMesaurment.getLdmOptionValue()));
		}else{
		
		applicationValue.setText(mapOptionValueToString(rootLayout.getContext(), ApplicationAreaSelection.values()[Utils.getInstance().getApplicationAreaTypeValue(delegate,gc)].name()));
		}
		 valveValue.setText(mapOptionValueToString(rootLayout.getContext(), valveType[hydraluicValueMesaurment.getLdmOptionValue().getValue()].name()));
		 circuitValue.setText(mapOptionValueToString(rootLayout.getContext(),circuitType[hydraluicValueMesaurment.getLdmOptionValue().getValue()].name()));
		 // The valve orientation shown is the mapped string value of the port orientation measure,
		 // not an enum lookup.
		 orientationValue.setText(mapOptionValueToString(rootLayout.getContext(),currentMeasurements.getMeasure(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG).getStringValue()));

	}

	/**
	 * The feedback sensor row is shown only when the application area type is 0 and the
	 * application type is 2 or 3, and is removed from layout (GONE) otherwise. Its status text
	 * reads configured only when the enable flag is 1, the feedback measurement equals 1540 and
	 * the electric config is non-zero; any other combination reads not configured.
	 */
	public void showHideFeedbackSensor() {

		LdmMeasure applicationValueMesaurment = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_TYPE);

		MixitGuiContextDelegate delegate = Utils.getInstance().gcdDelegate(gc, mixitGuiContextDelegate);
		int areaAppTypeValue = Utils.getInstance().getApplicationAreaTypeValue(delegate,gc);
		
		if (areaAppTypeValue == 0 &&(int) applicationValueMesaurment.getScaledValue() == 2) {
			feedbackSensor.setVisibility(View.VISIBLE);
		} else if(areaAppTypeValue == 0 && (int) applicationValueMesaurment.getScaledValue() == 3){
			feedbackSensor.setVisibility(View.VISIBLE);
		}else {
			feedbackSensor.setVisibility(View.GONE);

		}
		
		LdmMeasure electricConfigMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_ELECTRIC_CONFIG_2049);
		LdmMeasure electricConfigMeasurEnable = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_ELECTRIC_CONFIG_2049_ENABLE);
		LdmMeasure feedbackSensorTempValue = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_FEEDBACK_SENSOR_MEASUREMENT);
		if ((int) electricConfigMeasurEnable.getScaledValue() == 1 && (int) feedbackSensorTempValue.getScaledValue() == 1540 && (int) electricConfigMeasure.getScaledValue() != 0) {
			sensorValue.setText(rootLayout.getContext().getResources().getString(R.string.lclcd_configured));
		}else{
			
			sensorValue.setText(rootLayout.getContext().getResources().getString(R.string.lclcd_not_configured));
		}
	}

	/**
	 * Picks a panel from two readings: hydraulic config 2 means an injection panel and any other
	 * value a mixing panel; valve variant 0 means left and 1 means right. Example: config 2 with
	 * variant 1 shows and binds the right injection panel. For any other variant no branch runs,
	 * so panel visibility and the bound fields stay as they were.
	 */
	private void updateDashboardPidUI(ViewGroup rootLayout2) {

		ViewGroup dashboardLayout = rootLayout2;


		rightInjection = (LinearLayout) dashboardLayout.findViewById(R.id.mixit_right_injection_pidig);
		leftInjection = (LinearLayout) dashboardLayout.findViewById(R.id.mixit_left_injection_pidig);
		rightMixing = (LinearLayout) dashboardLayout.findViewById(R.id.mixit_right_mixing_pidig);
		leftMixing = (LinearLayout) dashboardLayout.findViewById(R.id.mixit_left_mixing_pidig);
		
		LdmMeasure hydraulicMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG);

		if((int)hydraulicMeasure.getScaledValue()== 2 && (Utils.getValveVariantType(gc) == 0)){
			// left mounted
			makeViewVisible(R.id.mixit_left_injection_pidig);
			setValueOnView(leftInjection);
			
			
		}else if((int)hydraulicMeasure.getScaledValue()== 2 && (Utils.getValveVariantType(gc) == 1)){
			//right mounted
			makeViewVisible(R.id.mixit_right_injection_pidig);
			setValueOnView(rightInjection);
			
		}else if((int)hydraulicMeasure.getScaledValue()!= 2 && (Utils.getValveVariantType(gc) == 0)){
			///left mounted 
			makeViewVisible(R.id.mixit_left_mixing_pidig);
			setValueOnView(leftMixing);
			
			
		}else if((int)hydraulicMeasure.getScaledValue()!= 2 && (Utils.getValveVariantType(gc) == 1)){
			
			makeViewVisible(R.id.mixit_right_mixing_pidig);
			setValueOnView(rightMixing);
		}
		
	}
	
	/**
	 * Tests the id against each of the four panels in turn, so the matching panel becomes VISIBLE
	 * and the other three GONE; an id matching none of them hides all four.
	 */
	private void makeViewVisible(int id) {
		
		if(id== R.id.mixit_left_injection_pidig)
			leftInjection.setVisibility(View.VISIBLE);
		else
			leftInjection.setVisibility(View.GONE);
			
		if(id== R.id.mixit_right_injection_pidig)
			rightInjection.setVisibility(View.VISIBLE);
		else
			rightInjection.setVisibility(View.GONE);
		
			if(id== R.id.mixit_left_mixing_pidig)
				leftMixing.setVisibility(View.VISIBLE);
			else
				leftMixing.setVisibility(View.GONE);
				
			if(id== R.id.mixit_right_mixing_pidig)
				rightMixing.setVisibility(View.VISIBLE);
			else
				rightMixing.setVisibility(View.GONE);
	}

	/**
	 * Each child is looked up inside the given panel instead of the whole layout, because the four
	 * panels are searched with the same child ids and a lookup from the root could land on a copy
	 * in a hidden panel.
	 */
	private void setValueOnView(LinearLayout rightInjection2) {
		LinearLayout injection = rightInjection2;
		 pidImage = (ImageView) injection.findViewById(R.id.seg_autoadapt_pit_content);
		 outdoorTemperature = (TextView) injection.findViewById(R.id.outdoor_temp);
		 zoneAirSupplyTemperature = (TextView) injection.findViewById(R.id.zone_air_supply_temp);
		 effectiveTemperatureSetpointOne = (TextView) injection.findViewById(R.id.effective_temp_set_point_one);
		 pumpMediaTemperature = (TextView) injection.findViewById(R.id.pump_media_temp);
		 effectiveTemperatureSetpointTwo = (TextView) injection.findViewById(R.id.effective_temp_set_point_two);
		 supplyFlowTemperature = (TextView) injection.findViewById(R.id.supply_flow);
		 returnTemperature = (TextView) injection.findViewById(R.id.return_temp);
		 pumpHeadTextView = (TextView) injection.findViewById(R.id.pump_head);
		 pumpFlowTextView = (TextView) injection.findViewById(R.id.pump_flow);
		 requestedValveTextView = (TextView) injection.findViewById(R.id.requested_valve);
		 valveSupplyTextView = (TextView) injection.findViewById(R.id.valve_supply);
		 thermalPowerTextView = (TextView) injection.findViewById(R.id.thermal_power);
		
		 pumpHeadText = (TextView) injection.findViewById(R.id.pump_head_text);
		 pumpFlowText = (TextView) injection.findViewById(R.id.pump_flow_text);
		 airZoonTemp = (LinearLayout) injection.findViewById(R.id.airZoonTemp);
		 valveSupplyAndThermalpower = (LinearLayout) injection.findViewById(R.id.valveSupplyAndThermalpower);
		 outdoorImage = (ImageView) injection.findViewById(R.id.temp_imge);

	}
	
	/**
	 * Fills every diagram reading. Most follow one pattern: when the measure exists, its display
	 * value and mapped unit are joined with a space, shown if the scaled value is not NaN and
	 * replaced by "-" when it is; when the measure is absent the view keeps its earlier text. The
	 * diagram image is chosen from the application type, the hydraulic config and the valve
	 * variant.
	 */
	private void setValuesonImage(){
		
		
		LdmMeasure energyMonitoringAvailability = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_ENERGY_MONITORING_AVAILABILITY);
		LdmMeasure dynamicPkgEnable = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_DYNAMIC_PKG_ENABLE);
		Utils.getInstance().thermalPowerView(valveSupplyAndThermalpower,gc);
		 
		 LdmMeasure applicationValue = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_APPLICATION_TYPE);
		 LdmMeasure hydraualicValue = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG);
		 LdmMeasure hydraualicValue_2 = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_HYDRAULIC_CONFIG2);
		 
		 if(applicationValue != null && hydraualicValue != null){
		 pidImage.setImageDrawable(MixitPIImageSettingWidget.dashboardPIImages(mContext,(int)applicationValue.getScaledValue(),(int)hydraualicValue.getScaledValue(),Utils.getValveVariantType(gc),gc));
		 }
		 
		 LdmMeasure outDoorTemp = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_OUTDOOR_TEMPATURE);
		// The outdoor text starts as "-" so that a missing measure still yields a placeholder
		// string.
		String unit = "-";
		
		 if( outDoorTemp != null){

			unit =outDoorTemp.getDisplayMeasurement().displayValue() +" "+ mapUnitString(outdoorTemperature.getContext(),outDoorTemp.getDisplayMeasurement().displayUnit());
		}

		// The range test uses the scaled value truncated to int: 21.7 becomes 21 and shows the
		// formatted text, while 151 or -151 shows "-".
		if(outDoorTemp != null && !Double.isNaN(outDoorTemp.getScaledValue())){
			
			int OutTemp = (int)outDoorTemp.getScaledValue();
			if(OutTemp>=-150 && OutTemp<=150)
			outdoorTemperature.setText(unit);
			else
				outdoorTemperature.setText("-");
			
			if(outdoorTemperature.length() != 0 )
				outdoorImage.setVisibility(View.VISIBLE);
			else
				outdoorImage.setVisibility(View.INVISIBLE);
		}
		 LdmMeasure zoneAppSupply = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_ZONE_AIR_SUPPLY_TEMP);
		 // Reset to empty so that text from the previous reading cannot leak into this one; the
		 // same reset precedes each later reading.
		 unit = "";

		 if( zoneAppSupply != null){

			unit =zoneAppSupply.getDisplayMeasurement().displayValue() +" " +mapUnitString(zoneAirSupplyTemperature.getContext(), zoneAppSupply.getDisplayMeasurement().displayUnit());
		}
		 if( zoneAppSupply != null&& !Double.isNaN(zoneAppSupply.getScaledValue())){
		 zoneAirSupplyTemperature.setText(unit);
		 }else if( zoneAppSupply != null){
			 zoneAirSupplyTemperature.setText("-");
		 }
		 LdmMeasure pumpFlowTemp = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_PUMP_FLOW_TEMPERATURE);

		 unit = "";

		 if( pumpFlowTemp != null){

			unit =pumpFlowTemp.getDisplayMeasurement().displayValue()+" " +mapUnitString(pumpMediaTemperature.getContext(),pumpFlowTemp.getDisplayMeasurement().displayUnit());
		}
		 if( pumpFlowTemp != null && !Double.isNaN(pumpFlowTemp.getScaledValue()) ){
		 pumpMediaTemperature.setText(unit);
		 }else if( pumpFlowTemp != null){
			 pumpMediaTemperature.setText("-");
		 }
		LdmMeasure effectiveSetPoint = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_EFFECTIVE_SET_POINT); 
		unit= "";
		 if( effectiveSetPoint != null){

			unit =effectiveSetPoint.getDisplayMeasurement().displayValue()+ " " +mapUnitString(effectiveTemperatureSetpointOne.getContext(),effectiveSetPoint.getDisplayMeasurement().displayUnit());
		}
		 if( effectiveSetPoint != null && !Double.isNaN(effectiveSetPoint.getScaledValue()) ){
			 
			 // The setpoint is wrapped with its label in parentheses, as "(label value unit)".
			 unit= "(" + mContext.getResources().getString(R.string.wn_summary_setpoint) + " " + unit + ")";
			 effectiveTemperatureSetpointOne.setText(unit);
		 }else if( effectiveSetPoint != null){
			 effectiveTemperatureSetpointOne.setText("-");
		 }
		 // The second setpoint is shown only for application types 0 and 1 and is removed from
		 // layout for any other type. Inside this branch a missing measure still writes "-", but
		 // the view is only made VISIBLE when the measure exists.
		 if(applicationValue != null && applicationTypeStatus((int) applicationValue.getScaledValue()) ){

		 LdmMeasure effectiveSetPointIf = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_EFFECTIVE_TEMP_SET_POINT);

		 unit = "";
		 if( effectiveSetPointIf != null){
	         effectiveTemperatureSetpointTwo.setVisibility(View.VISIBLE);
			unit =effectiveSetPointIf.getDisplayMeasurement().displayValue()+" " +mapUnitString(effectiveTemperatureSetpointTwo.getContext(),effectiveSetPointIf.getDisplayMeasurement().displayUnit());
		}
		 if( effectiveSetPointIf != null && !Double.isNaN(effectiveSetPointIf.getScaledValue()) ){
			 
			 unit= "(" + mContext.getResources().getString(R.string.effective_setpoint) + ""
						+ " " + unit + ")";
			 effectiveTemperatureSetpointTwo.setText(unit);
		 }else{
			 effectiveTemperatureSetpointTwo.setText("-");
		 }
		 }else{
			 effectiveTemperatureSetpointTwo.setVisibility(View.GONE);
		 }
		 LdmMeasure requestValve = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_REQUESTED_VALVE_OPENING);

		 unit = "";

		 if( requestValve != null){

			unit =requestValve.getDisplayMeasurement().displayValue() +" "+  mapUnitString(requestedValveTextView.getContext(),requestValve.getDisplayMeasurement().displayUnit());
		}
		 if( requestValve != null && !Double.isNaN(requestValve.getScaledValue()) ){
		 requestedValveTextView.setText(unit);
		 }else if( requestValve != null){
			 requestedValveTextView.setText("-");
		 }
		 
		LdmMeasure Ab_flow_temp = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_SUPPLY_FLOW_TEMPATURE);
		LdmMeasure ab_flow_temp_two = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_CURRENT_VALUE_INLET_TEMPERATURE);
		
		 // With energy monitoring at 1 the current inlet temperature is shown, otherwise the
		 // supply flow temperature; whichever measure is chosen, its absence shows "-".
		 if(energyMonitoringAvailability != null && energyMonitoringAvailability.getScaledValue() == 1)
		 {
			 if(ab_flow_temp_two != null)	 
			 setSupplyTempVal(ab_flow_temp_two,supplyFlowTemperature,false);
			 else
			 supplyFlowTemperature.setText("-");
		 }else if(Ab_flow_temp != null){
			 setSupplyTempVal(Ab_flow_temp,supplyFlowTemperature,false);
			 }else{
			 supplyFlowTemperature.setText("-");
		 }

		 
		 
		 
		 LdmMeasure valve_supply = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_VALVE_SUPPLY_FLOW);
		 LdmMeasure valve_supply_two = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_CURRENT_VALUES_FLOW);
		 
		 // Current-value flow is used only when both the dynamic package flag and energy
		 // monitoring are 1; in that case a missing current-value measure leaves the view's text
		 // unchanged.
		 if(dynamicPkgEnable != null && dynamicPkgEnable.getScaledValue() == 1 && energyMonitoringAvailability != null && energyMonitoringAvailability.getScaledValue() == 1)
		 {
			 if(valve_supply_two != null)	 
			 setSupplyTempVal(valve_supply_two,valveSupplyTextView,false);
		 }else if(valve_supply != null){
			 setSupplyTempVal(valve_supply,valveSupplyTextView,false);
		 }else{
			 valveSupplyTextView.setText("-");
		 }
		 
		 LdmMeasure thermalPower = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_THERMAL_POWER_FLOW);
		 LdmMeasure thermalPower_two = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_CURRENT_VALUES_POWER);
		 // Thermal power follows the same choice as valve supply flow: both flags at 1 select the
		 // current-value power, anything else the thermal power flow measure.
		 if(dynamicPkgEnable != null && dynamicPkgEnable.getScaledValue() == 1 && energyMonitoringAvailability != null && energyMonitoringAvailability.getScaledValue() == 1)
		 {
			 if(thermalPower_two != null)	 
			 setSupplyTempVal(thermalPower_two, thermalPowerTextView,false);
		 }else if(thermalPower != null){
			 setSupplyTempVal(thermalPower, thermalPowerTextView,false);
		 }else{
			 thermalPowerTextView.setText("-");
		 }
		 
		
		// MIXIT_RETURN_FLOW_TEMPERATURE
		 if(hydraualicValue_2 != null && (int)hydraualicValue_2.getScaledValue() == 2){
			 
			 LdmMeasure returnFlow = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_RETURN_FLOW_TEMPERATURE);
			 unit ="";
			 if( returnFlow != null){

				unit =returnFlow.getDisplayMeasurement().displayValue() +" "+  mapUnitString(returnTemperature.getContext(),returnFlow.getDisplayMeasurement().displayUnit());
			} 
		 
			 if( returnFlow != null && !Double.isNaN(returnFlow.getScaledValue()) ){
			 returnTemperature.setText(unit);
			 }else{
				 returnTemperature.setText("-");
			 }
		 }else{
		 LdmMeasure returnTemp = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_RETURN_TEMP_ESTIMATE);
		 LdmMeasure returnTemp_two = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_CURRENT_VALUE_OUTLET_TEMPERATURE);
		 if(energyMonitoringAvailability != null && energyMonitoringAvailability.getScaledValue() == 1){
			 if(returnTemp_two != null)
			 setSupplyTempVal(returnTemp_two, returnTemperature, true);
			 else
			 returnTemperature.setText("-");
		 }else if(returnTemp != null){
			 setSupplyTempVal(returnTemp, returnTemperature, true);
		 }else{
			 returnTemperature.setText("-");
		 }
		 }
		
		 LdmMeasure pumpHead = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_PUMP_HEAD);

		 unit = "";
		 if( pumpHead != null){

			unit =pumpHead.getDisplayMeasurement().displayValue() +" "+  mapUnitString(pumpHeadTextView.getContext(),pumpHead.getDisplayMeasurement().displayUnit());
		} 

		 // The "H :" label is set only together with a valid head value, so an invalid reading
		 // leaves the label as it was.
		 if( pumpHead != null && !Double.isNaN(pumpHead.getScaledValue()) ){
			 pumpHeadText.setText("H :");
		 pumpHeadTextView.setText(unit);
		 }else if( pumpHead != null){
			 pumpHeadTextView.setText("-");
		 }

		 LdmMeasure pumpFlow = gc.getCurrentMeasurements().getMeasure(LdmUris.MIXIT_PUMP_FLOW);

		 unit = "";

		 if( pumpFlow != null){

			unit =pumpFlow.getDisplayMeasurement().displayValue()+" " +  mapUnitString(pumpFlowTextView.getContext(),pumpFlow.getDisplayMeasurement().displayUnit());
		}
		 if( pumpFlow != null && !Double.isNaN(pumpFlow.getScaledValue()) ){
			 
			 // As with the head, the "Q :" label is written only when the flow value is valid.
			 pumpFlowText.setText("Q :");
		 pumpFlowTextView.setText(unit);
		 }else if( pumpFlow != null){
			 pumpFlowTextView.setText("-");
		 }

			
			// Zone air temperature visibility follows the application type scaled value through
			// setMargins.
			if(applicationValue != null)
				setMargins((int)applicationValue.getScaledValue());
		 
	}

	/**
	 * Formats one reading as display value, space and mapped unit; a NaN scaled value shows "-".
	 * isBringToFont raises the view above its siblings only when a real value is shown.
	 */
	private void setSupplyTempVal(LdmMeasure supplyTemp,TextView supplyTempTextView,boolean isBringToFont) {
		String unit;
		unit =supplyTemp.getDisplayMeasurement().displayValue() +" "+  mapUnitString(supplyTempTextView.getContext(),supplyTemp.getDisplayMeasurement().displayUnit());
		if( !Double.isNaN(supplyTemp.getScaledValue()) ){
			 supplyTempTextView.setText(unit);
			 
			 if(isBringToFont)
				 supplyTempTextView.bringToFront();
		 }else{
			 supplyTempTextView.setText("-");
		 }
		
	}
	
	/**
	 * Application types 2 and 3 show the zone air temperature block; every other type hides it as
	 * INVISIBLE, so it still keeps its space in the layout.
	 */
	private void setMargins(int areaType) {
		switch (areaType) {
		case 2:
		case 3:
			airZoonTemp.setVisibility(View.VISIBLE);
			
			break;

		default:
			airZoonTemp.setVisibility(View.INVISIBLE);
			
		}
	}

	@Override
	public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind rk) {
		
		// On refresh, updateDashboardPidUI rebinds the views first, so the values are written
		// into the layout now shown.
		updateDashboardPidUI(rootLayout);
		setValuesonImage();
		 showHideFeedbackSensor();
		settingApplicationValue();
		super.valueNotificationAsRootWidget(measurements, rk);
		// Only for screens not opened from the assist flow; these texts are written again through
		// updateValueView, which turns an empty mapping into "-".
		if (!ISFromAssists) {
			CIOClass.ApplicationType[] applicationType = CIOClass.ApplicationType.values();
			CIOClass.CircuitType[] circuitType = CIOClass.CircuitType.values();
			CIOClass.ValveType[] valveType = CIOClass.ValveType.values();
			String applicationValueMesaurment = null;

			TextView applicationTextValueText = (TextView) rootLayoutGroup.findViewById(R.id.applicationValue);

			MixitGuiContextDelegate delegate = Utils.getInstance().gcdDelegate(gc, mixitGuiContextDelegate);

			if (Utils.getInstance().getApplicationAreaTypeValue(delegate, gc) == 0) {
				// The application-type option value indexes CIOClass.ApplicationType and the name
				// is lowercased before mapping, e.g. option value 1 maps
				// applicationType[1].name().toLowerCase().
				int order = gc.getCurrentMeasurements().getMeasure(URIS[0]).getLdmOptionValue().getValue();
				applicationValueMesaurment = applicationType[order].name();
				updateValueView(applicationTextValueText, mapOptionValueToString(applicationTextValueText.getContext(), applicationValueMesaurment.toLowerCase()));
			} else {
				applicationValueMesaurment = ApplicationAreaSelection.values()[Utils.getInstance().getApplicationAreaTypeValue(delegate, gc)].name();
				updateValueView(applicationTextValueText, mapOptionValueToString(applicationTextValueText.getContext(), applicationValueMesaurment));
			}
			TextView valveTextValueText = (TextView) rootLayoutGroup.findViewById(R.id.valveValue);
			// Valve and circuit are both looked up with the hydraulic config option value, as in
			// settingApplicationValue, but through rootLayoutGroup.
			int order = gc.getCurrentMeasurements().getMeasure(URIS[1]).getLdmOptionValue().getValue();
			String valveValueMesurment = valveType[order].name();
			updateValueView(valveTextValueText, mapOptionValueToString(valveTextValueText.getContext(), valveValueMesurment));

			TextView circuitTextValueText = (TextView) rootLayoutGroup.findViewById(R.id.circuitValue);
			int order1 = gc.getCurrentMeasurements().getMeasure(URIS[1]).getLdmOptionValue().getValue();
			String circuitValueMesaurement = circuitType[order1].name();
			updateValueView(circuitTextValueText, mapOptionValueToString(circuitTextValueText.getContext(), circuitValueMesaurement));
			isReturning = true;

		}
		
	}

	/**
	 * TextUtils.isEmpty treats both null and "" as empty, so either case shows "-".
	 */
	private void updateValueView(TextView tv, String value) {

		if (!TextUtils.isEmpty(value)) {
			tv.setText(value);
		} else {
			tv.setText("-");
		}

	}

	@Override
	public App getAppKind() {
		// Marks this widget as belonging to the remote app kind.
		return App.REMOTE;
	}
	@Override
	public void addUrisForRootWidget(LdmValueGroup valueGroup) {
		super.addUrisForRootWidget(valueGroup);

		List<LdmUri> uris = new ArrayList<LdmUri>();
		uris.add(LdmUris.MIXIT_COMBINED_TYPE_SELECTED);
		uris.add(LdmUris.MIXIT_APPLICATION_TYPE);
		uris.add(LdmUris.MIXIT_HYDRAULIC_CONFIG);
		uris.add(LdmUris.MIXIT_HYDRAULIC_CONFIG2);
		uris.add(LdmUris.MIXIT_IF_COOLING_COIL);
		uris.add(LdmUris.MIXIT_IF_FLOOR_HEATING);
		uris.add(LdmUris.MIXIT_IF_RADIATOR_HEATING);
		uris.add(LdmUris.MIXIT_IF_HEATING_COIL);
		uris.add(LdmUris.MIXIT_AB_PORT_ORIENTATION_VALUE_CONFIG);
		uris.add(LdmUris.MIXIT_ELECTRIC_CONFIG_2049);
		addUriList(valueGroup, uris);
		uris.clear();

	}
	// "setpoint_source" 1 analog 2 field ,3 temp out
	private enum Options {
		pt1000, o0_10v,
	}

	/**
	 * Indexed by getSlectedAnalogItemPosition, which maps electric config values 1, 4 and 5 to
	 * positions 0, 1 and 2.
	 */
	private enum Options1 {
		o0_10v, o0_20ma, o4_20ma,
	}

	/**
	 * Indexed by getSlectedFieldItemPosition for positions 0 to 2 only.
	 */
	private enum Options2 {
		GENIbus, modbus, bacnet,
	}

	/**
	 * Indexed by getSignalPosition, which passes parity values 0 to 2 straight through.
	 */
	private enum Options3 {
		no_parity, odd_parity, even_parity,
	}

	@Override
	public void addValuesToReport(Report report, Context context, String prefix) {
		// Run first so that a list-item view exists and the list-item values are refreshed before
		// any measurement is read.
		refreshContent(context);
		try {
			LdmValues currentMeasurements = gc.getCurrentMeasurements();
			LdmMeasure applicationValueMesaurment = currentMeasurements
					.getMeasure(LdmUris.MIXIT_SETPOINT_SOURCE);
			int applicationValue = applicationValueMesaurment != null ? (int) applicationValueMesaurment
					.getScaledValue() : -1;
			String applicationName = context.getResources().getString(
					R.string.ov_setpoint_source);
			// Setpoint source values 0 to 3 each add one row with a localized description; other
			// values and an absent measure add none.
			if (applicationValueMesaurment != null) {
				if (applicationValue == 0) {
					String localfixedSetpoint = context.getResources().getString(
							R.string.ov_Local_fixed_setpoint);
					report.addReportValue(new ReportValue("", applicationName, localfixedSetpoint, " "), context);
				} else if (applicationValue == 1) {
					String setPointFromAnalogInput = context.getResources().getString(
							R.string.ov_setpoint_from_analog_input);
					report.addReportValue(new ReportValue("", applicationName, setPointFromAnalogInput, " "), context);
				} else if (applicationValue == 2) {
					String setPointFromBusConnection = context.getResources().getString(
							R.string.ov_setpoint_from_bus_connection);
					report.addReportValue(new ReportValue("", applicationName, setPointFromBusConnection, " "), context);
				} else if (applicationValue == 3) {
					String outTmp = context.getResources().getString(R.string.ov_outdoor_temp_sensor);
					report.addReportValue(new ReportValue("", applicationName, outTmp, " "), context);
				}
			}
			// The setpoint source is read again here for the detail row; applicationValue is
			// reassigned and stays -1 when the measure is absent.
			currentMeasurements = gc.getCurrentMeasurements();
			LdmMeasure setpointSourcemountMesaurment = currentMeasurements.getMeasure(LdmUris.MIXIT_SETPOINT_SOURCE);
			applicationValue = setpointSourcemountMesaurment != null ? (int) setpointSourcemountMesaurment.getScaledValue() : -1;
			if (setpointSourcemountMesaurment != null) {
				if (applicationValue == 1) {
					// The analog item position indexes Options1. A result of -1 adds no row.
					int analogItem = getSlectedAnalogItemPosition();
					if (analogItem >= 0) {
					String setPointFromAnalogInputString = context.getResources().getString(
							R.string.ov_setpoint_from_analog_input);
					String analog = mapOptionValueToString(context,
							Options1.values()[analogItem].name().toLowerCase());
					report.addReportValue(new ReportValue("", setPointFromAnalogInputString, analog, " "), context);
					}
				} else if (applicationValue == 2) {
					// The position indexes Options2, so only 0..2 can be looked up. Values 3, 4
					// and -1 add no row.
					int fieldItemPos = getSlectedFieldItemPosition();
					if (fieldItemPos >= 0 && fieldItemPos < Options2.values().length) {
					String setPointFromBusConnection = context.getResources().getString(
							R.string.ov_setpoint_from_bus_connection);
					String fieldBus = mapOptionValueToString(context,
							Options2.values()[fieldItemPos].name().toLowerCase());
					report.addReportValue(new ReportValue("", setPointFromBusConnection, fieldBus, " "), context);
					}
				} else if (applicationValue == 3) {
					// Electric config 1 selects Options index 1 and any other value index 0.
					int slectedItem = getSlectedItemPosition();
					String outTmp = context.getResources().getString(R.string.ov_outdoor_temp_sensor);
					String analog = mapOptionValueToString(context,
							Options.values()[slectedItem].name().toLowerCase());
					report.addReportValue(new ReportValue("", outTmp, analog, " "), context);
				}

			}
			
			// Uses the value from the second read, so fieldbus details appear only when the
			// setpoint source is 2.
			if(applicationValue == 2){
				
				int fieldItemPos = getSlectedFieldItemPosition();
				// Position 1 is the serial protocol value 1. It adds three rows: the baud string
				// under the address label, the parity name, and the Modbus unit id.
				if(fieldItemPos == 1){
					
					LdmValues Measurements = gc.getCurrentMeasurements();
					
					LdmMeasure baud = Measurements.getMeasure(LdmUris.MIXIT_BAUDRATE);
					LdmMeasure fieldAddress = Measurements.getMeasure(LdmUris.MIXIT_MODBUS_UNITID);
					String address = context.getResources().getString(
							R.string.wn_summary_address);
					
					report.addReportValue(new ReportValue("", address,baud.getStringValue(), " "), context);
					
					String selectedSerialItem = context.getResources().getString(
							R.string.wn_summary_parity);
					String serialItem = mapOptionValueToString(context,
							Options3.values()[getSignalPosition()].name().toLowerCase());
					report.addReportValue(new ReportValue("", selectedSerialItem, serialItem, " "), context);
					
					String fieldAddress1 = context.getResources().getString(R.string.wn_fieldbus_address);
					// Concatenation formats the double scaled value, so a unit id of 5 appears as
					// "5.0".
					String fileddAddress = "" + fieldAddress.getScaledValue() + "";
					report.addReportValue(new ReportValue("", fieldAddress1, fileddAddress, " "), context);
					
				}else if(fieldItemPos == 2){
					LdmValues Measurements = gc.getCurrentMeasurements();
					
					LdmMeasure baud = Measurements.getMeasure(LdmUris.MIXIT_BAUDRATE);
					LdmMeasure bacnetFiedAddress = Measurements.getMeasure(LdmUris.MIXIT_BACNET_MAC_ADDRESS);
					String addressText = context.getResources().getString(
							R.string.wn_summary_address);
					report.addReportValue(new ReportValue("", addressText,baud.getStringValue(), " "), context);
					
					String bacnetFiledAddressText = context.getResources().getString(R.string.wn_fieldbus_address);
					String bacnetFiledAddress = "" + bacnetFiedAddress.getScaledValue() + "";
					report.addReportValue(new ReportValue("", bacnetFiledAddressText, bacnetFiledAddress, " "), context);
				}
			}
			
			LdmMeasure warmWeatherModeMesaurment = currentMeasurements
					.getMeasure(LdmUris.MIXIT_WARM_WEATHER_MODE);
			int warmWeatherMode = (int) warmWeatherModeMesaurment
					.getScaledValue();
			String warmWeatherModeName = context.getResources().getString(
					R.string.wn_Warm_weather_mode);
			String Value = "";
			// Mode 0 reads Disable and 1 Enable; any other mode still adds a row with an empty
			// value.
			if (warmWeatherModeMesaurment != null) {
				if (warmWeatherMode == 0) {
					Value = context.getResources().getString(R.string.ov_Disable);
				} else if (warmWeatherMode == 1) {
					Value = context.getResources().getString(R.string.ov_Enable);
				}
				report.addReportValue(new ReportValue("", warmWeatherModeName, Value, ""), context);
			}
			
			// The limiter mode is read as four separate bit measures; an absent bit counts as 0.
			LdmMeasure limiter0 = currentMeasurements.getMeasure(new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/limiter_mode/Bit0"));
			LdmMeasure limiter1 = currentMeasurements.getMeasure(new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/limiter_mode/Bit1"));
			LdmMeasure limiter2 = currentMeasurements.getMeasure(new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/limiter_mode/Bit2"));
			LdmMeasure limiter3 = currentMeasurements.getMeasure(new LdmUriImpl("/mixit/mixing_loop_control_user_config_obj/limiter_mode/Bit3"));
			  int limiter0value=limiter0 != null ? (int) limiter0.getScaledValue() : 0;
			  int limiter1value=limiter1 != null ? (int) limiter1.getScaledValue() : 0; 
			  int limiter2value=limiter2 != null ? (int) limiter2.getScaledValue() : 0;
			  int limiter3value=limiter3 != null ? (int) limiter3.getScaledValue() : 0;
		
		 
			  
			  String limiter = context.getResources().getString(R.string.wn_Balancing_limiters);
			  String bitvalue = "";
			  // A row is added when at least one bit measure exists, and it reads Enable only if
			  // all four bits are 1; bits 1, 1, 0, 1 read Disable.
			  if (limiter0 != null||limiter1!=null||limiter2!=null||limiter3!=null) {
				  if(limiter0value==1&&limiter1value==1&&limiter2value==1&&limiter3value==1){
			  bitvalue = context.getResources().getString(R.string.ov_Enable);
			  }else{
				  bitvalue = context.getResources().getString(R.string.ov_Disable);
			  }
				report.addReportValue(new ReportValue("", limiter, bitvalue, ""), context);
			}
			
			
			
			LdmMeasure operationModeMesaurment = currentMeasurements.getMeasure(LdmUris.MIXIT_OPERATION_MODE);
			
			LdmMeasure setpointMesaurment = currentMeasurements.getMeasure(LdmUris.MIXIT_SETPOINT);
			
			// The unit comes from mapping the degree Celsius resource string.
			String unit = mapUnitString(context, context.getString(R.string.unit_degree_celsius));
			  int operationModeOn=0;
			  // An absent operation mode counts as 0, and an absent setpoint shows "-".
			  if (operationModeMesaurment != null || setpointMesaurment !=null) {
				   operationModeOn = operationModeMesaurment != null ? (int) operationModeMesaurment.getScaledValue() : 0;

				String SetpointValue = setpointMesaurment != null ? String.valueOf(setpointMesaurment.getScaledValue()) : "-";

				String echoPeriod = context.getResources().getString(R.string.schedule_echo_period);
				String echotext="";

				if (operationModeOn == 1) {
					// The setpoint value is followed directly by the unit with no space, e.g. a
					// setpoint of 18.0 gives the setback label, a space, "18.0" and the unit.
					echotext = context.getResources().getString(R.string.wn_Tempature_setback) + " " + SetpointValue + unit;

				} else {
					echotext = context.getResources().getString(R.string.ecoschedule_mixit_off);
				}
				 report.addReportValue(new ReportValue("", echoPeriod, echotext, ""), context);
			  }

			  
			  LdmUri key =LdmUris.PRODUCT_NAME2;
			  LdmMeasure namePlateMeasure = gc.getCurrentMeasurements().getMeasure(key);
			  String namePlate = namePlateMeasure != null ? namePlateMeasure.getDisplayMeasurement().displayValue() : "";

			  // The system name row is added only when the second product name has non-empty
			  // display text; the row shows the first product name's display value.
			  int length = namePlate.length();
			  if(length != 0){
				  String systemName = context.getResources().getString(R.string.productinfo_system_name);
				  LdmUri key1 =LdmUris.PRODUCT_NAME;
				  String systemNameMes = gc.getCurrentMeasurements().getMeasure(key1).getDisplayMeasurement().displayValue();
				  report.addReportValue(new ReportValue("", systemName, systemNameMes, ""), context);
			  }
			
		} catch (Exception e) {
			// Any exception ends the report part at that point; rows already added stay and the
			// message is logged under the "TAG" tag.
			Log.e("TAG", e.getLocalizedMessage());
		}
	}

	/**
	 * Returns 1 for electric config 1, 0 for any other value, and -1 when the measure is absent.
	 */
	private int getSlectedItemPosition() {
		LdmMeasure electricConfigMesaurment = gc.getCurrentMeasurements()
				.getMeasure(LdmUris.LCLCD_ELECTRIC_CONFIG_2048);
		if (electricConfigMesaurment != null) {
			int TemperatureSensorSelected = (int) electricConfigMesaurment
					.getScaledValue();
			if (TemperatureSensorSelected == 1) {
				return 1;
			} else {

				return 0;
			}
		}
		return -1;
	}

	private int getSignalPosition() {
		// MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PARITY

		LdmMeasure serialCommMesaurment = gc.getCurrentMeasurements()
				.getMeasure(LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PARITY);

		if (serialCommMesaurment != null) {
			int communicationValueSelectedByUser = (int) serialCommMesaurment
					.getScaledValue();
			// Parity values 0, 1 and 2 are returned as positions unchanged; any other value falls
			// through to -1.
			switch (communicationValueSelectedByUser) {
			case 0:
				return 0;

			case 1:
				return 1;

			case 2:
				return 2;

			}
		}
		return -1;
	}

	private int getSlectedAnalogItemPosition() {

		LdmMeasure lclcdInpuConfigMesaurment = gc.getCurrentMeasurements()
				.getMeasure(LdmUris.LCLCD_ELECTRIC_CONFIG_2048);

		if (lclcdInpuConfigMesaurment != null) {

			int slectedItemOrder = (int) lclcdInpuConfigMesaurment
					.getScaledValue();
			// Electric config 1 becomes position 0, 4 becomes 1 and 5 becomes 2; other values and
			// an absent measure give -1.
			switch (slectedItemOrder) {
			case 1:
				return 0;
			case 4:
				return 1;
			case 5:
				return 2;
			}

		}
		return -1;

	}

	private int getSlectedFieldItemPosition() {
		// MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL
		// MIXIT_MODBUS_TCP_ENABLE
		// MIXIT_BACNET_IP_ENABLE

		LdmMeasure LdmSrialCommnicationModbusRTU = gc.getCurrentMeasurements()
				.getMeasure(
						LdmUris.MIXIT_SERIAL_COMMUNICATION_CONFIG_OBJ_PROTOCOL);
		LdmMeasure ldmModbusTcpEnable = gc.getCurrentMeasurements().getMeasure(
				LdmUris.MIXIT_MODBUS_TCP_ENABLE);
		LdmMeasure ldmBbacnetIpEnable = gc.getCurrentMeasurements().getMeasure(
				LdmUris.MIXIT_BACNET_IP_ENABLE);
		// A present serial protocol measure decides on its own: 0 gives 0, 1 gives 1, 3 gives 2,
		// and any other value gives -1 without looking at the TCP or IP flags. Only without it
		// does Modbus TCP enabled give 3, then BACnet IP enabled give 4.
		if (LdmSrialCommnicationModbusRTU != null) {

			int slectedItemOrder = (int) LdmSrialCommnicationModbusRTU
					.getScaledValue();
			switch (slectedItemOrder) {
			case 0:
				return 0;
			case 1:
				return 1;
			case 3:
				return 2;
			}
			return -1;
		}

		if (ldmModbusTcpEnable != null
				&& ldmModbusTcpEnable.getScaledValue() == 1) {
			return 3;
		}
		if (ldmBbacnetIpEnable != null
				&& ldmBbacnetIpEnable.getScaledValue() == 1) {
			return 4;
		}
		return -1;

	}

	/**
	 * When the widget was never shown as root, a full-size FrameLayout is created and shown as a
	 * list item first; the current measurements are then pushed to valueNotificationAsListItem.
	 * The parameter shadows the mContext field.
	 */
	private void refreshContent(Context mContext) {
		if (rootLayout == null) {
			FrameLayout view = new FrameLayout(mContext);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(params);
			showInListView(view);
		}

		LdmValues currentMeasurements = gc.getCurrentMeasurements();

		valueNotificationAsListItem(currentMeasurements);
	}
	
	/**
	 * True only for modes 0 and 1; setValuesonImage uses it to decide whether the second setpoint
	 * is shown.
	 */
	public boolean applicationTypeStatus(int mode) {
		return (mode == 0 || mode == 1); 
	}

}

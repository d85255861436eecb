/*
 * Edits the four voltage limits (under-voltage alarm and warning, over-voltage warning and alarm)
 * around the measured supply voltage. On show and on each value notification, it picks the
 * three-phase or the plain limit URIs, then loads each limit into its edit field, an int cache and
 * the summary view. Tapping a field sets writeUri and bounds the numeric keyboard so that alarmMin
 * < warningMin < measured < warningMax < alarmMax. OK or back checks the same order in
 * validateFields before the value is written. isUpdateRunning blocks refreshes from the time a
 * value is sent until onLdmValueUpdate.
 */
package com.obnefen.r10k.gui;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValueNotificationUpdate;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.UnitConversion;
import com.obnefen.r10k.widget.UnderOverVoltageView;

public  class UnderOverVoltageWidget extends GuiWidget implements LdmValueNotificationUpdate {

	/**
	 * Used as both source and target unit in conversion and as the label on the summary view.
	 */
	private static final String PRESENTATION_UNIT = "V";
	private R10kEditText alarmMaxNumberWidget;
	private R10kEditText warningMinNumberWidget;
	private R10kEditText warningMaxNumberWidget;
	protected LdmUri alarmMinUri;
	protected LdmUri alarmMaxUri;
	protected LdmUri warningMaxUri;
	protected LdmUri warningMinUri;
	private R10kEditText alarmMinNumberWidget;
	private UnderOverVoltageView underOverVoltageView;
	private KeyboardNumericView keyboard;
	/**
	 * Cached limits from updateDynamicUIValue; the click handlers use them as keyboard bounds and
	 * validateFields puts them back into a rejected field.
	 */
	private int alarmMaxValue;
	private int alarmMinValue;
	/**
	 * Supply voltage truncated to whole volts; it stays 0 until a supply voltage measure has been
	 * read.
	 */
	private int measuredVoltage;
	private int warningMaxValue;
	private int warningMinValue;
	/**
	 * Limit whose field was last tapped; validateFields and sendValueToPump act only on this URI.
	 */
	private LdmUri writeUri;
	/**
	 * Set when a value is sent and cleared in onLdmValueUpdate; while it is set, notifications do
	 * not overwrite the fields with device values.
	 */
	protected boolean isUpdateRunning;
	
	/**
	 * Set while the rejection dialog is open, so a back press does not finish the widget
	 * underneath it.
	 */
	private boolean isAlertShowing;


	public UnderOverVoltageWidget(GuiContext gc, String debugName,
			int helpTextId) {
		super(gc, debugName, helpTextId);
	}

	@Override
	public void showAsRootWidget(ViewGroup rootLayout) {

		super.showAsRootWidget(rootLayout);

		createKeyboard();
		ViewGroup scrollableRoot = gc.getKeyboardManager()
				.getScrollableViewGroup(rootLayout);
		ViewGroup root = inflateViewGroup(R.layout.over_under_detection_layout,
				scrollableRoot);
		TrackerUtils.getTrackerInstance().trackPagesAndParam("detectionThresholdsShown", "detectionThresholds");
		
		// updateMeasureVoltage runs before refreshViewValues so measuredVoltage is ready before
		// any bound uses it, and listeners are attached only after initViews has found the fields.
		initViews(root);
		updateMeasureVoltage(gc.getCurrentMeasurements());
		refreshViewValues();
		setOnClickListener();


	}
	
	

	/**
	 * Runs on every refresh, so if the connected phase changes, the next refresh edits the other
	 * set of limits.
	 */
	protected void initValueUris() {
		LdmValues ldmValue = gc.getCurrentMeasurements();

		if (LdmUtils.isPhase3Connected(ldmValue)) {

			alarmMaxUri = LdmUris.OVER_VOLTAGE_CONFIG_PHASE3_ALARM_LIMIT;
			alarmMinUri = LdmUris.UNDER_VOLTAGE_CONFIG_PHASE3_ALARM_LIMIT;
			warningMaxUri = LdmUris.OVER_VOLTAGE_CONFIG_PHASE3_WARNING_LIMIT;
			warningMinUri = LdmUris.UNDER_VOLTAGE_CONFIG_PHASE3_WARNING_LIMIT;

		} else {

			alarmMaxUri = LdmUris.OVER_VOLTAGE_CONFIG_ALARM_LIMIT;
			alarmMinUri = LdmUris.UNDER_VOLTAGE_CONFIG_ALARM_LIMIT;
			warningMaxUri = LdmUris.OVER_VOLTAGE_CONFIG_WARNING_LIMIT;
			warningMinUri = LdmUris.UNDER_VOLTAGE_CONFIG_WARNING_LIMIT;
		}
	}

	private void initViews(ViewGroup root) {
		
		alarmMinNumberWidget = (R10kEditText) root.findViewById(R.id.alarm_level_min);
		// Three digits allow at most 999, the same ceiling the alarm-max keyboard uses.
		alarmMinNumberWidget.limitTextCount(3);
		
		alarmMaxNumberWidget = (R10kEditText) root.findViewById(R.id.alarm_level_max);
		alarmMaxNumberWidget.limitTextCount(3);
		
		warningMinNumberWidget = (R10kEditText) root.findViewById(R.id.warning_level_min);
		warningMinNumberWidget.limitTextCount(3);
		
		warningMaxNumberWidget = (R10kEditText) root.findViewById(R.id.warning_level_max);
		warningMaxNumberWidget.limitTextCount(3);
		
		underOverVoltageView = (UnderOverVoltageView) root.findViewById(R.id.underOverVoltageView);
		underOverVoltageView.setReadText(gc.getContext().getResources()
				.getString(R.string.Measure_Voltage));
		underOverVoltageView.setMax(gc.getContext().getResources()
				.getString(R.string.Max));
		underOverVoltageView.setMin(gc.getContext().getResources()
				.getString(R.string.Min));

		underOverVoltageView.setUnitText(PRESENTATION_UNIT);
		alarmMinNumberWidget.setLastUnitText("V");
		alarmMaxNumberWidget.setLastUnitText("V");
		warningMaxNumberWidget.setLastUnitText("V");
		warningMinNumberWidget.setLastUnitText("V");
	}

	private void createKeyboard() {
		// Activates the numeric keyboard only when none is active; an existing keyboard is reused
		// as it is.
		if (gc.getKeyboardManager().getKeyboard() == null) {
			gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
		}
		keyboard = gc.getKeyboardManager().getKeyboard();
	}

	private void setOnClickListener() {
		
		alarmMinNumberWidget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrackerUtils
						.getTrackerInstance()
						.trackEventsWithParamKeyValue(
								"alarmMinValueClicked",
								"value",
								alarmMinNumberWidget.getTextView().getText()
										.toString().trim());
				writeUri = alarmMinUri;
				keyboard.setMin(0);
				// Strict bounds, e.g. a warning min of 200 lets the alarm min be 0..199.
				keyboard.setMax(warningMinValue - 1);

				showAndBindKeyboard(alarmMinNumberWidget);
			}
		});
		
		alarmMaxNumberWidget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrackerUtils
						.getTrackerInstance()
						.trackEventsWithParamKeyValue(
								"alarmMaxValueClicked",
								"value",
								alarmMaxNumberWidget.getTextView().getText()
										.toString().trim());
				writeUri = alarmMaxUri;
				keyboard.setMin(warningMaxValue + 1);
				keyboard.setMax(999);

				showAndBindKeyboard(alarmMaxNumberWidget);
			}
		});
		
		warningMinNumberWidget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrackerUtils
						.getTrackerInstance()
						.trackEventsWithParamKeyValue(
								"warningMinValueClicked",
								"value",
								warningMinNumberWidget.getTextView().getText()
										.toString().trim());
				writeUri = warningMinUri;
				keyboard.setMin(alarmMinValue + 1);
				// With alarm min 180 and measured 230, this field accepts 181..229.
				keyboard.setMax(measuredVoltage - 1);

				showAndBindKeyboard(warningMinNumberWidget);
			}
		});
		
		warningMaxNumberWidget.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TrackerUtils
						.getTrackerInstance()
						.trackEventsWithParamKeyValue(
								"warningMaxValueClicked",
								"value",
								warningMaxNumberWidget.getTextView().getText()
										.toString().trim());
				writeUri = warningMaxUri;
				// The warning max must lie strictly between the measured voltage and the alarm
				// max.
				keyboard.setMin(measuredVoltage + 1);
				keyboard.setMax(alarmMaxValue - 1);

				showAndBindKeyboard(warningMaxNumberWidget);
			}
		});

	}

	private void refreshViewValues() {
		// The URIs are chosen first so that updateDynamicUIValue compares against the current set.
		initValueUris();
		updateViewValue(alarmMaxUri, alarmMaxNumberWidget);
		updateViewValue(alarmMinUri, alarmMinNumberWidget);
		updateViewValue(warningMaxUri, warningMaxNumberWidget);
		updateViewValue(warningMinUri, warningMinNumberWidget);
	}
	
	/**
	 * Converts V to V, rounds to the unit's fraction digits, truncates to int, then writes the
	 * result to the field and the cache; if the measure is missing, the field is left as it is.
	 */
	private void updateViewValue(LdmUri uri, R10kEditText numberWidget) {
		LdmMeasure measure;
		measure = gc.getCurrentMeasurements().getMeasure(uri);
		
		if(measure != null){
			Double presentationValue = UnitConversion.convertValue(PRESENTATION_UNIT, PRESENTATION_UNIT, measure.getScaledValue());
	
			// If conversion gives no value, the measure's own display value is used.
			if(presentationValue == null){
				int value = (int) measure.getDisplayMeasurement().scaledValue;
				numberWidget.setText(String.valueOf(value));
				updateDynamicUIValue(uri, value);
			}
			else{
				try{
					DisplayMeasurement displayMeasurement = UnitConversion.roundedLcLcdDisplayMeasure(presentationValue, PRESENTATION_UNIT, UnitConversion.getFractionDigit(PRESENTATION_UNIT));
					int value = (int) displayMeasurement.scaledValue;
					numberWidget.setText(String.valueOf(value));
					updateDynamicUIValue(uri, value);
				}catch(Exception e){
					DisplayMeasurement displayMeasurement = UnitConversion.roundedLcLcdDisplayMeasure(presentationValue, PRESENTATION_UNIT, 0);
					int value = (int) displayMeasurement.scaledValue;
					numberWidget.setText(String.valueOf(value));
					updateDynamicUIValue(uri, value);
				}
			}
		}
	}

	private void updateDynamicUIValue(LdmUri uri, int value) {
		// A URI that matches none of the four current limits changes nothing.
		if(uri.equals(alarmMinUri)){
			alarmMinValue = value;
			underOverVoltageView.setAlarmMin(String.valueOf(value));
		}
		else if(uri.equals(warningMinUri)){
			warningMinValue = value;
			underOverVoltageView.setWarningMin(String.valueOf(value));
		}
		else if(uri.equals(alarmMaxUri)){
			alarmMaxValue = value;
			underOverVoltageView.setAlarmMax(String.valueOf(value));
		}
		else if(uri.equals(warningMaxUri)){
			warningMaxValue = value;
			underOverVoltageView.setWarningMax(String.valueOf(value));
		}
	}
	
	public App getAppKind() {
		return App.REMOTE;
	}

	@Override
	public void onLoosingFocus() {
		super.onLoosingFocus();

		// Unbinds the keyboard from the fields when the widget loses focus.
		gc.getKeyboardManager().detach();
	}

	

	/**
	 * Will show the keyboard.
	 * The keyboard updates the text field when text is entered
	 */
	private void showAndBindKeyboard(final R10kEditText nv) {
		if (isKeyboardEnabled()) {
			gc.getKeyboardManager().attachToTextView(nv.getTextView());
		} else {
			gc.getKeyboardManager().detach();
		}

		// The OK callback is replaced on every bind, so it always acts on the field tapped last.
		keyboard.setOnOkay(new Runnable() {
			public void run() {
				handleKeypadOkClicked(nv.getTextView());
			}
		});
		// Only non-negative whole numbers can be typed.
		keyboard.hideKey(R.id.keyboard_number_cancel);
		keyboard.hideKey(R.id.keyboard_number_point_text);
		keyboard.hideKey(R.id.keyboard_number_sign);
	}

	/**
	 * Checks only the limit named by writeUri against the other fields' text and measuredVoltage.
	 * On a violation it shows a dialog, restores the field from its cache and returns false. Text
	 * that is not an integer, such as an empty field, returns false without a dialog.
	 */
	public boolean validateFields(){
		try{
		String alarmMinText = alarmMinNumberWidget.getTextView().getText().toString();
		String alarmMaxText = alarmMaxNumberWidget.getTextView().getText().toString();
		String warningMinText = warningMinNumberWidget.getTextView().getText().toString();
		String warningMaxText = warningMaxNumberWidget.getTextView().getText().toString();
		
		// Example: alarm min text 210 with warning min text 200 fails because 210 >= 200, and the
		// field is reset to alarmMinValue.
		if(writeUri.equals(alarmMinUri)){
			if(Integer.parseInt(alarmMinText) >= Integer.parseInt(warningMinText)){
				showAlertDialog(gc.getContext().getString(R.string.value_not_allowed));
				alarmMinNumberWidget.setText(String.valueOf(alarmMinValue));
				return false;
			}
		}
		
		if(writeUri.equals(warningMinUri)){
			if(Integer.parseInt(warningMinText) <= Integer.parseInt(alarmMinText) 
					|| Integer.parseInt(warningMinText) >= measuredVoltage){
				showAlertDialog(
						gc.getContext().getString(R.string.value_not_allowed));
				warningMinNumberWidget.setText(String.valueOf(warningMinValue));
				return false;
			}
		}
		
		if(writeUri.equals(warningMaxUri)){
			if(Integer.parseInt(warningMaxText) <= measuredVoltage 
					|| Integer.parseInt(warningMaxText) >= Integer.parseInt(alarmMaxText)){
				showAlertDialog(
						gc.getContext().getString(R.string.value_not_allowed));
				warningMaxNumberWidget.setText(String.valueOf(warningMaxValue));
				return false;
			}
		}
		
		if(writeUri.equals(alarmMaxUri)){
			if(Integer.parseInt(alarmMaxText) <= Integer.parseInt(warningMaxText)){
				showAlertDialog(
						gc.getContext().getString(R.string.value_not_allowed));
				alarmMaxNumberWidget.setText(String.valueOf(alarmMaxValue));
				return false;
			}
		}
		}catch(NumberFormatException ex){
			Log.e("GuiWidget" , "NumberFormatException "+ex);
			return false;
		}
		return true;
	}
	/**
	 * Called when the "OK" key is pressed. Hides the keyboard, validates the
	 * entered values and sends the new value to the pump.
	 * 
	 * @param nv
	 *            The text field that has the keyboard attached to it
	 */
	private void handleKeypadOkClicked(TextView nv) {
		hideKeyboard();
		boolean isValid = validateFields();
		// A rejected entry is not sent; validateFields has already restored its field.
		if(isValid){
			if (nv != null) {
				sendValueToPump(nv.getText().toString());
			}
		}
	}

	private void sendValueToPump(String value) {
		// The flag is set before the write so a notification cannot replace the new value with the
		// old device value. The UI is updated before the device confirms.
		isUpdateRunning = true;
		TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked", "value", value);
		updateDynamicUIValue(writeUri, Integer.parseInt(value));
		// Passing this as the callback makes onLdmValueUpdate clear isUpdateRunning.
		setClass10Value(writeUri, Float.parseFloat(value), false, this);
	}

	@Override
	public boolean onBackPressed() {
		
		// A back press with a valid pending entry sends it instead of leaving. Without one, the
		// widget finishes unless the alert is showing. The result comes from the keyboard
		// manager's own back handling.
		if(keyboard != null && keyboard.isAttached() && validateFields()){
			sendValueToPump(keyboard.editText.getText().toString());
		}else if(!isAlertShowing){
			gc.widgetFinished();
		}
		
		return gc.getKeyboardManager().onBackPressed();
	}

	@Override
	public void addUrisForRootWidget(LdmValueGroup valueGroup) {
		super.addUrisForRootWidget(valueGroup);
		addUris(valueGroup);
	
	}
	
	@Override
	public void addUrisRequiredForDisplay(LdmValueGroup valueGroup) {
		super.addUrisRequiredForDisplay(valueGroup);
		addUris(valueGroup);
	}
	

	/**
	 * Both phase sets are requested, plus the supply voltage and the connected phase, so
	 * initValueUris finds whichever set applies.
	 */
	protected void addUris(LdmValueGroup valueGroup) {
		valueGroup.addChild(LdmUris.MAIN_ELECTRICAL_SUPPLY_VOLTAGE);
		valueGroup.addChild(LdmUris.MAIN_ELECTRICAL_CONNECTED_PHASE);
		valueGroup.addChild(LdmUris.OVER_VOLTAGE_CONFIG_ALARM_LIMIT);
		valueGroup.addChild(LdmUris.OVER_VOLTAGE_CONFIG_WARNING_LIMIT);
		valueGroup.addChild(LdmUris.UNDER_VOLTAGE_CONFIG_ALARM_LIMIT);
		valueGroup.addChild(LdmUris.UNDER_VOLTAGE_CONFIG_WARNING_LIMIT);
		valueGroup.addChild(LdmUris.OVER_VOLTAGE_CONFIG_PHASE3_ALARM_LIMIT);
		valueGroup.addChild(LdmUris.OVER_VOLTAGE_CONFIG_PHASE3_WARNING_LIMIT);
		valueGroup.addChild(LdmUris.UNDER_VOLTAGE_CONFIG_PHASE3_ALARM_LIMIT);
		valueGroup.addChild(LdmUris.UNDER_VOLTAGE_CONFIG_PHASE3_WARNING_LIMIT);
	}
	
	@Override
	public void valueNotificationAsRootWidget(LdmValues currentMeasurements, RefreshKind refreshKind) {
		super.valueNotificationAsRootWidget(currentMeasurements, refreshKind);
		// Skips the refresh while a write is pending, so the entered value stays on screen.
		if(gc == null || isUpdateRunning){
			return;
		}
		updateMeasureVoltage(gc.getCurrentMeasurements());
		refreshViewValues();
	}

	private void updateMeasureVoltage(LdmValues currentMeasurements) {
		LdmMeasure measure = currentMeasurements.getMeasure(
				LdmUris.MAIN_ELECTRICAL_SUPPLY_VOLTAGE);
		if (measure != null) {
			// Truncated to int before rounding, so the view and the bounds use whole volts.
			measuredVoltage = (int )measure.getScaledValue();
			DisplayMeasurement measurement = 
				    UnitConversion.roundedLcLcdDisplayMeasure(measuredVoltage,
				    "V", 0);
			underOverVoltageView.setReadValue(String.valueOf((int)measurement.scaledValue));
		}
	}

	protected void hideKeyboard() {
		
		if(gc.getKeyboardManager().isAttached()){
			gc.getKeyboardManager().detach();
		}
	}
	
	private void showAlertDialog(final String text) {

 		// Built on the UI thread; isAlertShowing is set here and cleared by the dialog's OK
 		// button.
 		gc.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				isAlertShowing = true;
				final R10kDialog dialog = gc.createDialog();
				dialog.setText(text);
				dialog.setTitle(R.string.general_error);
				dialog.setCenterButtonText(R.string.general_ok);
				dialog.setCenterButtonListener(new Runnable() {

					@Override
					public void run() {
						isAlertShowing = false;
						dialog.hide();
					}
				});
				
				dialog.show();
				
			}
		});
	}
	@Override
	public void onLdmValueUpdate(boolean result) {
		// Clears the flag whatever the result, so later notifications refresh the fields again.
		isUpdateRunning = false;
		
	}

}

/*
 * Edits one analog sensor input on a screen with a signal-type wheel, a unit wheel, minimum and
 * maximum fields, and optional buttons that open wheel dialogs for the sensor's function and its
 * measured parameter. showAsRootWidget builds the screen through populateContentFrame.
 * valueNotificationAsRootWidget fills the wheels and fields from the measurements on a manual
 * refresh. handleOkClicked gathers the wheel choices, the typed range values and the dialog
 * choices held in changeRequest into one LdmRequestSet. Choosing a measured parameter sets
 * preselectedSource, which narrows the unit options and rebuilds the unit wheel with a preferred
 * unit selected. When an AssistedPumpSetupLogic is given, it carries the first sensor's measured
 * parameter over to the widget for the second sensor.
 */
package com.obnefen.r10k.gui;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Pair;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.assist.pumpsetup.AssistedPumpSetupLogic;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Extends EditorWidget, whose keyList and uriList run in parallel: entry i of keyList names the
 * role and entry i of uriList the LDM address, and every loop here pairs them by that index.
 */
public class SensorTypeAndFunctionsWidget extends EditorWidget{

    // WIDGETS
    LinearLayout wheelsWrapper;
    /**
     * Taken from the keyboard manager in showAsRootWidget before populateContentFrame runs,
     * because populateContentFrame installs the okay handler on it and the range fields set their
     * limits on it.
     */
    protected KeyboardNumericView keyboardNumericView;

    /**
     * Created only when keyList holds "SensorSignalType". The copy path in
     * valueNotificationAsRootWidget uses this wheel and sensorUnit without checks, so both must
     * exist whenever configureSelectionFrom is set.
     */
    private WheelView sensorSignalType;
    /**
     * Built only when the unit key is present and hasSensorUnitConfigured is true. It is replaced
     * by a new wheel each time a measured parameter is confirmed in the dialog.
     */
    private WheelView sensorUnit;
    /**
     * Both buttons stay null unless hasFunctionButtonConfiguration inflated the stub. The left
     * button serves the Function key and the right button the Measured key.
     */
    private Button functionButtonLeft;
    private Button functionButtonRight;

    // LDM INFO
    private List<LdmOptionValue> sensorSignalTypeOptions;
    /**
     * Reassigned to filtered copies by filterSensorUnitOptions and extended in place by
     * addSensorUnitIfNotAvailable.
     */
    private List<LdmOptionValue> sensorUnitOptions;

    /**
     * Key and view pairs in the order their keys appear in keyList. The copy path in
     * valueNotificationAsRootWidget matches these lists between two widgets by position.
     */
    private List<Pair<String, TextView>> textViews;
    private List<Pair<String, WheelView>> wheelViews;

    /**
     * Multiplying a psi value by this factor gives bar, and dividing a bar value by it gives psi;
     * for example, 10 bar / 0.06895 is about 145.03 psi.
     */
    private static final double BAR_PR_PSI = 0.06895;
    /**
     * Re-read from CU301_USING_PSI on show and on each notification, so it follows the device
     * setting.
     */
    private boolean cu301PsiMode;

    /**
     * Name of the option last confirmed in the Measured dialog; it is the lookup key for
     * getSelectedUnitClass.
     */
    private String measuredParameter = null;

    /**
     * Options chosen in the wheel dialogs, plus any option carried over for sensor 2, keyed by
     * URI. They are added to the request on OK and cleared on every manual refresh.
     */
    private Map<LdmUri, LdmOptionValue> changeRequest = new HashMap<LdmUri, LdmOptionValue>();
    /**
     * Filled from repeated "flushInfo" parameters and attached to the request as its refresh info.
     */
    private List<LdmUri> infoFlushUris = new ArrayList<LdmUri>();

    private static final String KEY_SENSOR_UNIT = "SensorUnit";
    private static final String KEY_SENSORMINIMUM = "SensorMinimum";
    private static final String KEY_SENSORMAXIMUM = "SensorMaximum";

    private static final String KEY_SENSORSOURCE = "Measured";
    private static final String KEY_SENSORFUNCTION = "Function";

    /**
     * Static, so it is shared by every instance. Each button setup and each button click sets it,
     * and the code that follows in the same flow reads it to tell the Measured path from the
     * Function path.
     */
    private static boolean IS_SENSORSOURCE = false;

    GeniDevice geniDevice = null;
    private LdmOptionValue sensor2Option;
    /**
     * Static and shared across instances: a manual refresh of any instance stores the current unit
     * option here, and a sensor-2 widget adds it to its unit options when it is missing.
     */
    private static LdmOptionValue sensor2Unit2;
    /**
     * Cleared in onLoosingFocus. After that, the widget takes the first-sensor paths.
     */
    private boolean sensor2 = false;
    /**
     * numberOfWheels and wheelWidth are passed to every inflateInto call;
     * getViewBasedOnConfiguration switches them to a one-wheel layout.
     */
    private int numberOfWheels = 2; //Default view for two wheels
    private int wheelWidth = 150;
    /**
     * Protected, and true by default. When false, the unit wheel is not built and a single-wheel
     * layout is used.
     */
    protected boolean hasSensorUnitConfigured = true;
    /**
     * When false, the range fields get no bindings, the range check on OK is skipped, and
     * "Multistage_Initial_Setup" sends fixed defaults of 0 and 100.
     */
    protected boolean hasSensorMinMaxConfigured = true;

    /**
     * When set, it narrows the unit options in filterSensorUnitOptions and makes
     * verifyConsistencyAndDisplayDialog pass without checking.
     */
    private LdmOptionValue preselectedSource;
    /**
     * Set true on OK so that the next manual refresh does not overwrite the typed range text. That
     * refresh resets it to false.
     */
    private boolean mAnalogUnitStatus;
    GuiContext guiContext;
    /**
     * When set, a manual refresh copies wheel positions and range text from this widget instead of
     * reading the measurements.
     */
    private SensorTypeAndFunctionsWidget configureSelectionFrom;
    /**
     * Null when the widget is built with the first constructor; every assisted-setup branch checks
     * it for null.
     */
    private  AssistedPumpSetupLogic aps;

    public SensorTypeAndFunctionsWidget(GuiContext gc, String name, int resId) {
        super(gc, name, resId);
        guiContext = gc;
        geniDevice = (GeniDevice) gc.getCurrentDevice();
    }


    /**
     * Constructor for assisted setup. The sensor2 flag selects the second-sensor behaviour, and
     * aps_instance is the object that hands the measured parameter from sensor 1 to sensor 2.
     */
    public SensorTypeAndFunctionsWidget(GuiContext gc, String name, int resId, boolean sensor2 ,AssistedPumpSetupLogic aps_instance) {
        super(gc, name, resId);
        guiContext = gc;
        this.sensor2 = sensor2;
        this.aps = aps_instance;
        geniDevice = (GeniDevice) gc.getCurrentDevice();
    }


    @Override
    public void showAsRootWidget(ViewGroup groupView) {
        cu301PsiMode = LdmUtils.isTrue(gc.getCurrentMeasurements(), LdmUris.CU301_USING_PSI);
        ensureParameterList();
        // The numeric keyboard is activated and fetched before the content is built, because
        // populateContentFrame needs keyboardNumericView.
        gc.getKeyboardManager().setActiveKeyboard(KeyboardManager.Type.NUMERIC_KEYBOARD);
        keyboardNumericView = gc.getKeyboardManager().getKeyboard();

        // The widget content goes inside the keyboard manager's scrollable group rather than
        // directly into groupView.
        ViewGroup scrollableFrame = gc.getKeyboardManager().getScrollableViewGroup(groupView);

        populateContentFrame(scrollableFrame);
        this.helpRootLayout = groupView;
    }

    /**
     * Hands the keyboard the field's unconverted display measurement and its integer-only flag. It
     * is called for each range field on a manual refresh.
     */
    protected void setupOriginalMeasure(String key, final LdmMeasure measure, TextView valueView) {
        // Set original conversion
        keyboardNumericView.originalMeasure(valueView, measure.getDisplayMeasurementUnconverted(), measure.isIntegerOnly());
    }

    /**
     * Creates a control only for each key present in keyList, so a missing key leaves its control
     * unbound. The order of keys fixes the order in which the wheels are added to wheelsFrame.
     */
    protected void populateContentFrame(ViewGroup content) {

        // New lists on each build, so pairs from an earlier build are not kept.
        textViews = new ArrayList<Pair<String,TextView>>();
        wheelViews = new ArrayList<Pair<String, WheelView>>();

        ViewGroup main = inflateViewGroup(R.layout.sensortypewidget, content);

        // The stub is inflated only when keyList has a Function or Measured key. Otherwise both
        // button fields stay null.
        if (hasFunctionButtonConfiguration()) {
            ViewStub stub = (ViewStub) main.findViewById(R.id.sensortypewidget_above_wheels_stub);
            View customFrame = stub.inflate();

            functionButtonLeft = (Button) customFrame.findViewById(R.id.sensortype_functionbutton_1);
            functionButtonRight = (Button) customFrame.findViewById(R.id.sensortype_functionbutton_2);
        }

        wheelsWrapper = (LinearLayout) main.findViewById(R.id.sensortypewidget_wheels_horizontal);
        LinearLayout wheelsFrame = wheelsWrapper;

        // Must come after wheelsWrapper is assigned, because it reads and resizes that view's
        // layout params.
        getViewBasedOnConfiguration();

        final R10kEditText minMeasureView = (R10kEditText) main.findViewById(R.id.numbers_value_min);
        final R10kEditText maxMeasureView = (R10kEditText) main.findViewById(R.id.numbers_value_max);

        // Placeholder text until a refresh replaces it. The okay handler cannot parse "-", so it
        // would disable OK.
        minMeasureView.setText("0");
        maxMeasureView.setText("-");

        for (int i = 0; i < keyList.size(); i++) {
            String key = keyList.get(i);
            LdmUri ldmUri = uriList.get(i);
            final LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(ldmUri);

            if (key.equals("SensorSignalType"))
            {
                sensorSignalTypeOptions = measure.getAvailableOptions();

                // Filtered before the adapter is built, so removed signal types never reach the
                // wheel.
                filterSensorSignalTypeOptions();

                sensorSignalType = new WheelView();
                WheelView.LdmOptionValueWheelViewAdapter adapter = new WheelView.LdmOptionValueWheelViewAdapter(main.getContext(), sensorSignalTypeOptions);


                sensorSignalType.setAdapter(adapter);
                sensorSignalType.inflateInto(wheelsFrame, wheelWidth, numberOfWheels);
                wheelViews.add(new Pair<String, WheelView>(key, sensorSignalType));
            }
            else if (key.equals(KEY_SENSOR_UNIT) && hasSensorUnitConfigured)
            {
                sensorUnitOptions = measure.getAvailableOptions();
                // A sensor-2 widget shows the unit last recorded by any instance, even when the
                // measure does not list it.
                if (SensorTypeAndFunctionsWidget.this.sensor2 && sensor2Unit2 != null) {
                    LdmOptionValue ss2unit2 = new LdmOptionValue(sensor2Unit2.getName(),sensor2Unit2.getValue());

                    addSensorUnitIfNotAvailable(ss2unit2);
                }
                //filter code for LDM options
                filterSensorUnitOptions();
                sensorUnit = new WheelView();

                WheelView.LdmOptionValueWheelViewAdapter adapter = new WheelView.LdmOptionValueWheelViewAdapter(main.getContext(), sensorUnitOptions);
                if(sensor2 && sensor2Unit2 != null)
                    sensorUnit.setAdapter(adapter, sensor2);
                else
                    sensorUnit.setAdapter(adapter);

                sensorUnit.inflateInto(wheelsFrame, wheelWidth, numberOfWheels);
                wheelViews.add(new Pair<String, WheelView>(key, sensorUnit));
            }
            else if (key.equals(KEY_SENSORMAXIMUM) && hasSensorMinMaxConfigured)
            {
                textViews.add(new Pair<String, TextView>(key, maxMeasureView.getTextView()));
                maxMeasureView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showAndBindKeyboard(maxMeasureView);
                        // The maximum field's keyboard allows values from max(measure minimum,
                        // typed minimum) up to the measure maximum; see updateRangeFields.
                        updateRangeFields(getValue(minMeasureView.getTextView()), getValue(maxMeasureView.getTextView()), false);
                    }
                });
            }
            else if (key.equals(KEY_SENSORMINIMUM) && hasSensorMinMaxConfigured)
            {
                textViews.add(new Pair<String, TextView>(key, minMeasureView.getTextView()));
                minMeasureView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        showAndBindKeyboard(minMeasureView);
                        // The minimum field's keyboard allows values from the measure minimum up
                        // to min(measure maximum, typed maximum).
                        updateRangeFields(getValue(minMeasureView.getTextView()), getValue(maxMeasureView.getTextView()), true);
                    }
                });
            }
            else if (key.equals(KEY_SENSORFUNCTION))
            {
                // The flag is set before setupWheelButton, which reads it to choose the Function
                // path.
                IS_SENSORSOURCE = false;
                setupWheelButton(functionButtonLeft, measure, ldmUri, key);
            }
            else if (key.equals(KEY_SENSORSOURCE))
            {
                IS_SENSORSOURCE = true;
                // On sensor 2 the Measured button is disabled, because its value comes from the
                // first sensor through aps.
                if(sensor2)
                    functionButtonRight.setEnabled(false);
                else
                    functionButtonRight.setEnabled(true);

                setupWheelButton(functionButtonRight, measure, ldmUri, key);
            }
        }

        final View okButton = main.findViewById(R.id.general_ok_button);
        okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Same path as the keyboard-independent OK; handleOkClicked validates the fields
                // and sends the request.
                handleOkClicked();
            }
        });

        // The keyboard's okay action re-checks the range text and enables or disables the OK
        // button.
        keyboardNumericView.setOnOkay(createOnOkayHandler(minMeasureView.getTextView(), maxMeasureView.getTextView(), okButton));
	}

    // Adds the option only if an equal option is not already present
    private void addSensorUnitIfNotAvailable(final LdmOptionValue opvalue){
        Collection<LdmOptionValue> result = Collections2.filter(sensorUnitOptions,
                new Predicate <LdmOptionValue>() {
                    @Override
                    public boolean apply(LdmOptionValue option) {
                        return option.getName().equals(opvalue.getName()) && option.getValue() == opvalue.getValue();
                    }
                });

        if(result == null || result.isEmpty()) sensorUnitOptions.add(opvalue);
    }

	/**
	 * True if keyList has either the Function key or the Measured key; at least one of them is
	 * needed before the button stub is inflated.
	 */
	private boolean hasFunctionButtonConfiguration() {
		return keyList.contains(KEY_SENSORFUNCTION) || keyList.contains(KEY_SENSORSOURCE);
	}

	/**
	 * Shows the measure's current option on the button and makes a click open a wheel dialog whose
	 * choice goes into changeRequest. For the Measured key, it also rebuilds the unit wheel.
	 */
	private void setupWheelButton(final Button button, final LdmMeasure measure, final LdmUri ldmUri, final String key)
	{
		// The button is null when the stub was not inflated.
		if (button == null)
			return;
		
		if (measure != null)
		{
            if(IS_SENSORSOURCE) {
                if(measure.getLdmOptionValue() != null && measure.getLdmOptionValue().getName()!= null){
                    // Preselects the current source. This narrows the unit wheel at build time
                    // only if the Measured key comes before the unit key in keyList.
                    setPreselectedMeasuredParameter(measure.getLdmOptionValue());
                }
                // The first sensor stores its current measured option in aps so that the sensor-2
                // widget can pick it up.
                if(!sensor2&&aps!=null) aps.setLdmoptionForSensor2(measure.getLdmOptionValue());
                //Code for sensor2 for storing previous different option
                if(sensor2)
                {
                    if(aps!=null){
                        // The sensor-2 widget shows the option carried from sensor 1 and queues it
                        // in changeRequest, so OK sends it even if the dialog is never opened.
                        sensor2Option = aps.getLdmoptionForSensor2();
                        if(sensor2Option != null){
                            changeRequest.put(ldmUri, sensor2Option);
                            setFormattedText(button, mapOptionValueToString(button.getContext(), sensor2Option));
                        }else
                        updateTextWidget(button, measure.getDisplayMeasurement());
                    }else updateTextWidget(button, measure.getDisplayMeasurement());
                }
                else
                    updateTextWidget(button, measure.getDisplayMeasurement());
                //End of Sensor2 code
            }
            else
                updateTextWidget(button, measure.getDisplayMeasurement());
			
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					final R10kDialog dialog = gc.createDialog();
					
					// The flag is reset on each click, because setting up the other button may
					// have changed the shared static value.
					if(key.equals(KEY_SENSORFUNCTION))
					{
						IS_SENSORSOURCE = false;
					}
					else if(key.equals(KEY_SENSORSOURCE))
					{
						IS_SENSORSOURCE = true;
					}
					
					
					final List<LdmOptionValue> ldmOptionValues;
					//During assisted pump setup only the analog input options are offered
					if(IS_SENSORSOURCE && aps != null && aps.getSelectedNumberOfSensors()>1 && !sensor2)
						ldmOptionValues = aps.filterOptionsForAnalogInput();
					else if(IS_SENSORSOURCE && aps != null)
						ldmOptionValues = (aps.filterOptionsForAnalogInput());
					else
					ldmOptionValues = measure.getAvailableOptions();
					
					final Context context = button.getContext();
					
					final WheelView.LdmOptionValueWheelViewAdapter dialogWheelAdapter = new WheelView.LdmOptionValueWheelViewAdapter(context, ldmOptionValues);
					
			        dialog.setWheelInputContent(dialogWheelAdapter);
					// The dialog opens on the option that is currently set, read fresh from the
					// measurements.
					dialog.setWheelSelectItemIndex(dialogWheelAdapter.getIndex(gc.getCurrentMeasurements().getMeasure(ldmUri).getLdmOptionValue()));
					
					dialog.setYesListener(() ->
					{
						// The index refers to the same list the dialog adapter was built from, so
						// it picks the option shown.
						LdmOptionValue selectedOption = ldmOptionValues.get(dialog.getWheelSelectItemIndex());
						changeRequest.put(ldmUri, selectedOption);

						if(IS_SENSORSOURCE)
						{
							// The choice is passed on to sensor 2 only when two sensors are
							// selected and this is the first sensor.
							if (aps != null && !sensor2 && aps.getSelectedNumberOfSensors() == 2)
								aps.setLdmoptionForSensor2(selectedOption);

                            measuredParameter = selectedOption.getName();

			                for (int i = 0; i < keyList.size(); i++) {
			                    String key = keyList.get(i);
			                    LdmUri ldmUri = uriList.get(i);
								LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(ldmUri);

			                    if (key.equals(KEY_SENSOR_UNIT) && hasSensorUnitConfigured) 
								{
									// Expects the unit wheel to be the second child of wrapper and
									// the second entry of wheelViews, which means the signal-type
									// wheel was added first.
									wheelsWrapper.removeViewAt(1);
			                        wheelViews.remove(1);

			                        sensorUnitOptions = measure.getAvailableOptions();

									// preselectedSource is updated before filtering, so the new
									// wheel lists only the units valid for the chosen source.
									setPreselectedMeasuredParameter(selectedOption);
									filterSensorUnitOptions();

									sensorUnit = new WheelView();

									WheelView.LdmOptionValueWheelViewAdapter adapter = new WheelView.LdmOptionValueWheelViewAdapter(context, sensorUnitOptions);
			                        sensorUnit.setAdapter(adapter);
									sensorUnit.inflateInto(wheelsWrapper, wheelWidth,numberOfWheels);
			                        wheelViews.add(new Pair<String, WheelView>(key, sensorUnit));



                                    WheelView.LdmOptionValueWheelViewAdapter availableOptionsAdapter = (WheelView.LdmOptionValueWheelViewAdapter) sensorUnit.getAdapter();
                                    String unitClassString = null;

			                        int pos = 0;

                                    // Picks a preferred unit from the unit preferences. For
                                    // example, "PumpFlow" maps to FLOW and uses the flow
                                    // preference, while "Speed" maps to PERCENTAGE, for which
                                    // getSensorUnit returns null, so "%" is used.
                                    if(measuredParameter != null) {

                                        LdmMeasure unitFamilyMeasure =
                                                gc.getCurrentMeasurements().getMeasure(LdmUris.UNIT_FAMILY);
                                        UnitClass unitClass=getSelectedUnitClass(measuredParameter);
                                        if(unitClass != null){
                                            unitClassString = R10KPreferences.getPreferredUnitSetting(unitFamilyMeasure,unitClass,false);
                                            unitClassString = R10KPreferences.mapObsoleteUnits(unitClassString);

                                            // Preferences that name a whole unit system are
                                            // resolved to the concrete default unit for that class
                                            // and device.
                                            if("unitconv.defaults.si".equals(unitClassString) ||
                                                    "unitconv.soldarel.go.settings".equals(unitClassString)) {
                                                // SI should be mapped to actual units
                                                unitClassString = UnitConversionDefaults.getDefaultUnit_SI(unitClass, geniDevice);
                                            }
                                            if("unitconv.defaults.us".equals(unitClassString)) {
                                                // US should be mapped to actual units
                                                unitClassString = UnitConversionDefaults.getDefaultUnit_US(unitClass, geniDevice);
                                            }
                                            // Renames these units so they match the names used by
                                            // the unit options.
                                            if ("Ws".equals(unitClassString)) {
                                                unitClassString = "J";
                                            }
                                            if ("hph".equals(unitClassString)) {
                                                unitClassString = "HPh";
                                            }

                                        }else{
                                            unitClassString = "%";
                                        }
                                    }

                                    if (unitClassString != null) {
                                        Log.d("AnalogInput","Preferred unit:"+unitClassString);
                                        LdmOptionValue preferredOption = null;
                                        // The last option whose name matches wins. If none
                                        // matches, the new wheel keeps its default position.
                                        for(LdmOptionValue opt : sensorUnitOptions) {
                                            if (opt.getName().equals(unitClassString)) {
                                                preferredOption = opt;
                                            }
                                        }

                                        if(preferredOption != null) {
                                            pos = availableOptionsAdapter.getIndex(preferredOption);
                                            sensorUnit.setSelectedItem(pos);
                                        }
                                    }
			                        // Only the first unit key is rebuilt.
			                        break;
			                    }
			                }				
						}

						// The button shows the confirmed option whether or not it was the Measured
						// key.
						setFormattedText(button, mapOptionValueToString(context, selectedOption));
					});
					
					dialog.setNoButtonDefault();
					dialog.show();
				}
			});
		}
	}
	
	/**
	 * Option measures are shown as they are. In psi mode, a maximum stored in bar shows the
	 * converted display measurement. Other numbers show the unconverted value, and a missing
	 * measure shows the none placeholder.
	 */
	@Override
	protected void updateMeasureValueField(int keyIndex, LdmValues measurements, TextView valueView) 
	{
		if(valueView == null)
			return;
		
		LdmMeasure measure = measurements.getMeasure(uriList.get(keyIndex));
		
		
		if (measure != null)
		{
			DisplayMeasurement displayMeasurement = measure.getDisplayMeasurementUnconverted();
			if (measure.isOptionValue())
			{
				updateTextWidget(valueView, displayMeasurement);
			}
			else
			{
				if (cu301PsiMode && keyList.get(keyIndex).equals(KEY_SENSORMAXIMUM) &&
						"bar".equals(displayMeasurement.getShortUnitOrNull()))
				{
					updateTextWidget(valueView, measure.getDisplayMeasurement());
				}
				else 
				{
					setFormattedText(valueView, displayMeasurement.displayValue());
				}


			}
		}
		else
		{
			updateTextWidget(valueView, DisplayMeasurement.NONE_DISPLAYMEASUREMENT);
		}
	}
	

	@Override
	public void valueNotificationAsListItem(LdmValues measurements) 
	{
		// The psi flag is kept current even while this widget is shown only as a list item.
		cu301PsiMode = LdmUtils.isTrue(measurements, LdmUris.CU301_USING_PSI);
		super.valueNotificationAsListItem(measurements);
	}
	
	@Override
	public void valueNotificationAsRootWidget(LdmValues measurements, RefreshKind refreshKind) 
	{
		
		// Only a manual refresh touches the controls, so automatic refreshes cannot overwrite what
		// the user is editing.
		if (refreshKind == RefreshKind.MANUAL) 
		{
			cu301PsiMode = LdmUtils.isTrue(measurements, LdmUris.CU301_USING_PSI);
			// The copy is done by index, so the source widget must have the same wheel options and
			// the same range fields in the same order.
			if (configureSelectionFrom != null)
			{
				//Copy the wheel positions and range values from the configured source widget
                sensorSignalType.setSelectedItem(configureSelectionFrom.sensorSignalType.getSelectedItemIndex());
                sensorUnit.setSelectedItem(configureSelectionFrom.sensorUnit.getSelectedItemIndex());
				
				for(int i = 0; i < textViews.size(); i++)
				{
					textViews.get(i).second.setText(configureSelectionFrom.textViews.get(i).second.getText());
				}

			}
			else
			{
				//Populate the wheels and range fields from the current measurements
			
				for (int i = 0; i < keyList.size(); i++)
				{
					String key = keyList.get(i);
		            LdmUri ldmUri = uriList.get(i);
					LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(ldmUri);
					
					if (key.equals("SensorSignalType"))
					{
						WheelView.LdmOptionValueWheelViewAdapter adapter = (WheelView.LdmOptionValueWheelViewAdapter) sensorSignalType.getAdapter();

						//set default selection to signal type wheel
						sensorSignalType.setSelectedItem(adapter.getIndex(measure.getLdmOptionValue()));
					}
					else if (key.equals(KEY_SENSOR_UNIT))
					{
						if (sensorUnit == null)
						{
							continue;
						}
						WheelView.LdmOptionValueWheelViewAdapter adapter = (WheelView.LdmOptionValueWheelViewAdapter) sensorUnit.getAdapter();
                        // Records this sensor's unit in the shared static field, where a sensor-2
                        // widget will later add it to its options.
                        sensor2Unit2 = measure.getLdmOptionValue();
						//set default selection to Analog Input Wheel
						sensorUnit.setSelectedItem(adapter.getIndex(measure.getLdmOptionValue()));
					}
				}
				
				for (Pair<String, TextView> pair : textViews) 
				{
					String key = pair.first;
			    	// Each key in textViews came from keyList, so indexOf finds it.
			    	LdmUri ldmUri = uriList.get(keyList.indexOf(key));
			    	LdmMeasure measure = gc.getCurrentMeasurements().getMeasureOrNoData(ldmUri);
	    			final TextView textView = pair.second;

	    			//Helper Method to set EditText
	    			setupOriginalMeasure(key, measure, textView);
	    			
	    			DisplayMeasurement displayMeasurement = measure.getDisplayMeasurementUnconverted();
	    			//In psi mode with sensor 1 unit 1, the value is converted from bar and displayed in psi
	    			LdmMeasure cu301Sensor1Unit = gc.getCurrentMeasurements().getMeasure(new LdmUriImpl("/cu301/sensor1_unit"));
	    			
	    			// When sensor 1's unit has a scaled value of 1.0 in psi mode, the stored bar
	    			// value is shown in psi and rounded; for example, 10 bar becomes 145.
	    			if (cu301PsiMode && cu301Sensor1Unit.getScaledValue() == 1.0)
    				{
						double bar2psi = UnitConversion.convertValue("bar", "psi", measure.getScaledValue());
	    				displayMeasurement = new DisplayMeasurement("psi", Math.round(bar2psi));
    				}
	    			/*
					 * The flag is set when OK was clicked; the fields are then not overwritten once.
					 */
	    			if(!getActionForAnalogInput())
	    			{
	    			 	setFormattedText(textView, displayMeasurement.displayValue());
	    			}
	    			
				}
				// After the refresh, the OK flag is reset, the keyboard is detached and pending
				// dialog choices are dropped, so the next OK starts from the device state.
				setActionForAnalogInput(false);
				keyboardNumericView.detach();
				changeRequest.clear();
			}	
		}
	}

    /**
     * The map is rebuilt on each call. A name that is not listed gives null, and the caller then
     * falls back to "%".
     */
    private UnitClass getSelectedUnitClass(String preSelectedString) {
        Map<String, SensorUnitClass> measuredParaUnitClass = new HashMap<>();

        measuredParaUnitClass.put("PumpInletPressure", SensorUnitClass.PRESSURE);
        measuredParaUnitClass.put("PumpInletDiffPressure", SensorUnitClass.PRESSURE);
        measuredParaUnitClass.put("PumpOutletPressure", SensorUnitClass.PRESSURE);
        measuredParaUnitClass.put("PumpOutletDiffPressure", SensorUnitClass.PRESSURE);
        measuredParaUnitClass.put("PumpDiffPressure", SensorUnitClass.PRESSURE);
        measuredParaUnitClass.put("RemotePressure1", SensorUnitClass.PRESSURE);
        measuredParaUnitClass.put("RemotePressure2", SensorUnitClass.PRESSURE);
        measuredParaUnitClass.put("RemoteDifferentialPressure", SensorUnitClass.PRESSURE);
        measuredParaUnitClass.put("FeedTankPressureLevel", SensorUnitClass.PRESSURE);
        measuredParaUnitClass.put("StorageTankPressureLevel", SensorUnitClass.PRESSURE);

        measuredParaUnitClass.put("PumpFlow", SensorUnitClass.FLOW);
        measuredParaUnitClass.put("RemoteFlow", SensorUnitClass.FLOW);

        measuredParaUnitClass.put("MediumTemperature", SensorUnitClass.TEMPERATURE);
        measuredParaUnitClass.put("ForwardTemperature", SensorUnitClass.TEMPERATURE);
        measuredParaUnitClass.put("ReturnTemperature", SensorUnitClass.TEMPERATURE);
        measuredParaUnitClass.put("RemoteDiffTemperature", SensorUnitClass.TEMPERATURE);
        measuredParaUnitClass.put("RemoteMediumTemperature1", SensorUnitClass.TEMPERATURE);
        measuredParaUnitClass.put("RemoteMediumTemperature2", SensorUnitClass.TEMPERATURE);
        measuredParaUnitClass.put("AmbientRoomTemperature", SensorUnitClass.TEMPERATURE);
        measuredParaUnitClass.put("AmbientOutdoorTemperature", SensorUnitClass.TEMPERATURE);
        measuredParaUnitClass.put("MotorWindingTemperature", SensorUnitClass.TEMPERATURE);
        measuredParaUnitClass.put("MotorBearingDE", SensorUnitClass.TEMPERATURE);
        measuredParaUnitClass.put("MotorBearingNDE", SensorUnitClass.TEMPERATURE);

        measuredParaUnitClass.put("Speed", SensorUnitClass.PERCENTAGE);
        measuredParaUnitClass.put("MotorLoad", SensorUnitClass.PERCENTAGE);
        measuredParaUnitClass.put("MotorCurrent", SensorUnitClass.PERCENTAGE);
        measuredParaUnitClass.put("OtherSensor", SensorUnitClass.PERCENTAGE);


        return getSensorUnit(measuredParaUnitClass.get(preSelectedString));


    }

    /**
     * Only PRESSURE, FLOW and TEMPERATURE have a UnitClass here. Every other value, and null,
     * returns null.
     */
    private UnitClass getSensorUnit(SensorUnitClass sensorUnitClass) {
        if (sensorUnitClass != null) {
            if (sensorUnitClass.equals(SensorUnitClass.PRESSURE)) {
                return UnitClass.PRESSURE;
            } else if (sensorUnitClass.equals(SensorUnitClass.FLOW)) {
                return UnitClass.FLOW;
            } else if (sensorUnitClass.equals(SensorUnitClass.TEMPERATURE)) {
                return UnitClass.TEMPERATURE;
            }

        }
        return null;
    }

    /**
     * Of these values, getSelectedUnitClass assigns only TEMPERATURE, PRESSURE, FLOW and
     * PERCENTAGE.
     */
    public enum SensorUnitClass {

        TEMPERATURE,
        HEAD_DISTANCE,
        PRESSURE,
        FLOW,
        VOLUME,
        POWER,
        ENERGY,
        ENERGY_PER_VOLUME,
        ELECTRICAL_RESISTANCE,
        PERCENTAGE;
    }

	/**
	 * Parses the text with the default locale's DecimalFormat. Text that does not start with a
	 * number, or null text, yields 0.0, while "12abc" yields 12.
	 */
	private Double getValue(TextView view)
	{
		Double value = 0.0;
		try {
			if (view.getText() != null)
				value = new DecimalFormat().parse(view.getText() + "").doubleValue();
		} catch (ParseException e) {
			/* Ignorable */
		}
		
		return value;
	}
	
	/**
	 * Computes the keyboard limits for the field being edited. For example, with a measure range
	 * of 0–16, a typed minimum of 2 and a typed maximum of 10, the minimum field gets 0–10 and the
	 * maximum field gets 2–16.
	 */
	public void updateRangeFields(double min, double max, boolean minView)
	{
		double range_min, range_max;


		if (minView)
		{
			//Always check if we get one
			int index = keyList.indexOf(KEY_SENSORMINIMUM);
			// With no minimum key, or no measure for it, both limits fall to 0.
			LdmMeasure measure = null;

			if (index >= 0)
			{
				LdmUri ldmUri = uriList.get(index);
				measure = gc.getCurrentMeasurements().getMeasure(ldmUri);
			}

			if (measure != null)
			{
				range_min = measure.getMinScaledValue();
				range_max = Math.min(measure.getMaxScaledValue(), max);
			}
			else
			{
				range_min = 0;
				range_max = 0;
			}
		}
		else
		{
			// This branch runs only from the maximum field's listener, which is registered only
			// when the maximum key exists, so indexOf finds it.
			LdmUri ldmUri = uriList.get(keyList.indexOf(KEY_SENSORMAXIMUM));
			LdmMeasure measure = gc.getCurrentMeasurements().getMeasureOrNoData(ldmUri);

			range_min = Math.max(measure.getMinScaledValue(), min);
			range_max = measure.getMaxScaledValue();

			// To change the range value from bar to psi
			if (cu301PsiMode && "bar".equals(gc.getCurrentMeasurements().getMeasure(ldmUri).getUnit().getShortName()))
			{
				// In psi mode with a bar-based measure, the upper limit is turned into psi: 16 bar
				// becomes about 232.05.
				range_max = range_max / BAR_PR_PSI;
			}
		}
		
		keyboardNumericView.setMax(range_max);
		keyboardNumericView.setMin(range_min);
	}
	
	// Okay handler 
	private Runnable createOnOkayHandler(final TextView minMeasureView, final TextView maxMeasureView, final View okButton) 
    {
        // OK is enabled only when both fields parse and the minimum is strictly below the maximum.
        // For example, "0" and "-" disable it, "2" and "10" enable it, and "5" and "5" disable it.
        return () -> {
			boolean enabled = false;
			try {
				DecimalFormat format = new DecimalFormat();
				double minSaneValue = format.parse(minMeasureView.getText() + "").doubleValue();
				double maxSaneValue = format.parse(maxMeasureView.getText() + "").doubleValue();

				enabled = minSaneValue < maxSaneValue;
			} catch (ParseException e) {
				/* Ignorable */
			}

			okButton.setEnabled(enabled);

			/*
			 * When Okay button is pressed, the keyboard is necessary to detach
			 */
			gc.getKeyboardManager().detach();
        };
	}
	
	
	/**
	 * Attaches the shared keyboard to the field's inner text view, so keyboard input goes into
	 * that field.
	 */
	private void showAndBindKeyboard(final R10kEditText nv)
	{
		gc.getKeyboardManager().attachToTextView(nv.getTextView());
	}
	
	/*
	 *  The back button is handled by the keyboard manager.
	 */
	@Override
	public boolean onBackPressed()
	{
		return gc.getKeyboardManager().onBackPressed();
	}
	
	@Override
	public void onLoosingFocus() {
		// Losing focus detaches the keyboard and drops the sensor-2 flag, so a later rebuild takes
		// the first-sensor paths.
		gc.getKeyboardManager().detach();
		sensor2 = false;
	}

	/**
	 * Fields that do not parse are skipped and keep their infinite starting values.
	 */
	private boolean valuesAreValid()
	{
		DecimalFormat format = new DecimalFormat();
		double minimum = Double.POSITIVE_INFINITY;
		double maximum = Double.NEGATIVE_INFINITY;

		for (Pair<String, TextView> pair : textViews)
		{
			try
			{
				Number parsed = format.parse(pair.second.getText() + "");

				if (KEY_SENSORMINIMUM.equals(pair.first))
				{
					minimum = parsed.doubleValue();

					if (cu301PsiMode)
					{
						minimum = minimum / BAR_PR_PSI;
					}
				}
				else if (KEY_SENSORMAXIMUM.equals(pair.first))
				{
					maximum = parsed.doubleValue();

					// In psi mode the maximum, like the minimum, is divided by 0.06895 before the
					// comparison.
					if (cu301PsiMode)
					{
						maximum = maximum / BAR_PR_PSI;
					}
				}
			}
			catch (ParseException e)
			{
				// ignore :-/
			}
		}

		// For example, 2 and 10 pass, and 10 and 2 fail. With no minimum field, a maximum of 5
		// passes and a maximum of 0 fails.
		return minimum <= maximum || minimum == Double.POSITIVE_INFINITY && 0.0 < maximum;
	}

	/**
	 *  Clicking the OK-button sends the entered values to the pump
	 *  as an ordinary RequestSet.
	 */
	@Override
	public void handleOkClicked()
	{
		// The base class handling runs first, even when the values are then rejected.
		super.handleOkClicked();

		// An invalid range stops the send only when min/max fields are configured.
		if(!valuesAreValid() && hasSensorMinMaxConfigured)
		{
			return;
		}

		// Set before sending so the next refresh keeps the typed text. A parse failure resets it.
		setActionForAnalogInput(true);
		try {
			TrackerUtils.getTrackerInstance().trackEventWithParam("okClicked", "analogInputValueSet");
			LdmRequestSet set = new LdmRequestSet();
			DecimalFormat format = new DecimalFormat();

			LdmOptionValue unit = null;
			// Each wheel's selection becomes an option in the request. After the loop, unit holds
			// the last wheel's option, which is the unit wheel when it was added last.
			for (Pair<String, WheelView> pair : wheelViews)
			{
				WheelView wheelView = pair.second;
				String key = pair.first;
				int keyIndex = keyList.indexOf(key);
				LdmUri ldmUri = uriList.get(keyIndex);
				int position = wheelView.getSelectedItemIndex();

				unit = (LdmOptionValue) wheelView.getAdapter().getEntry(position);
				set.setOption(ldmUri, unit);
				Log.d("Asisst","uri:"+ldmUri.toString());
				Log.d("Asisst","val:"+unit.toString());
			}

			for (Pair<String, TextView> pair : textViews)
			{
				String key = pair.first;
				LdmUri ldmUri = uriList.get(keyList.indexOf(key));
				double value = format.parse(pair.second.getText() + "").doubleValue();

				// When the chosen unit is psi in psi mode and the measure is stored in bar, the
				// typed value is converted: 100 becomes 6.895.
				if (cu301PsiMode && unit != null && unit.getName().equalsIgnoreCase("psi"))
				{
					final String SHORT_UNIT_NAME = gc.getCurrentMeasurements().getMeasure(ldmUri).getUnit().getShortName();

					if ("bar".equals(SHORT_UNIT_NAME))
					{
						value = value * BAR_PR_PSI;
					}
				}

				set.setScaled(ldmUri, value);
			}

			// Without min/max fields, the multistage initial setup still sends a full range of 0
			// to 100.
			if (name.equalsIgnoreCase("Multistage_Initial_Setup") && !hasSensorMinMaxConfigured) {
				//Default values sent as the Sensor min and max configuration is not present
				set.setScaled(LdmUris.Sensor1Minimum, 0.0);
				set.setScaled(LdmUris.Sensor1Maximum, 100.0);
			}

			// Dialog choices are added after the wheel options.
			for (Map.Entry<LdmUri, LdmOptionValue> entry : changeRequest.entrySet())
			{
				set.setOption(entry.getKey(), entry.getValue());
			}

			set.setRefreshInfo(infoFlushUris.toArray(new LdmUri[infoFlushUris.size()]));

			// The request is sent at once only when it passes the consistency check. Otherwise the
			// confirmation dialog sends it on Yes.
			if (verifyConsistencyAndDisplayDialog(set))
			{
				gc.sendRequestSetThenFinish(set);
			}
		} catch (ParseException pe) {
			/* Ignorable */
			setActionForAnalogInput(false);
		}
	}

	/**
	 * Checks the measured source against the selected unit. It returns true when either is
	 * unknown, and shows a confirmation dialog when they do not fit.
	 */
	private boolean verifyConsistencyAndDisplayDialog(LdmRequestSet set)
	{
		/*
		 * With a preselected source the consistency check is bypassed.
		 */
		if (preselectedSource != null)
			return true;

		boolean consistent = true;

		LdmOptionValue currentSource = null;
		LdmOptionValue currentUnit	 = null;

		for (int i = 0; i < keyList.size(); i++)
		{
			String key = keyList.get(i);
			LdmUri ldmUri = uriList.get(i);

			if (key.equals(KEY_SENSORSOURCE))
			{
				// A source chosen but not yet sent takes priority over the device's current
				// source.
				currentSource = changeRequest.get(ldmUri);

				if (currentSource == null)
				{
					LdmMeasure sensorSource = gc.getCurrentMeasurements().getMeasure(ldmUri);

					if (sensorSource != null)
					{
						currentSource = sensorSource.getLdmOptionValue();
					}
				}
			}
		}

		for (Pair<String, WheelView> viewPair : wheelViews)
		{
			WheelView wheelView = viewPair.second;
			String key = viewPair.first;

			if (key.equals(KEY_SENSOR_UNIT))
			{
				int position = wheelView.getSelectedItemIndex();
				currentUnit  = (LdmOptionValue) wheelView.getAdapter().getEntry(position);
			}
		}

		// If no source or no unit wheel is found, the request counts as consistent.
		if (currentSource != null && currentUnit != null)
		{
			if (!LdmUtils.isValidsensorSourceAndSensorUnit(currentSource, currentUnit))
			{
				consistent = false;
				displayAreYouSureDialog(set);
			}
		}

		return consistent;
	}

	/**
	 * No is the default button. Only Yes sends the request and finishes.
	 */
	private void displayAreYouSureDialog(final LdmRequestSet set) 
    {
		R10kDialog dialog = gc.createDialog();
		dialog.setTitle(R.string.dialog_are_you_sure);
		dialog.setText(R.string.dialog_potential_misconfig);
		dialog.setNoButtonDefault();
		dialog.setYesListener(() -> {
			gc.sendRequestSetThenFinish(set);
		});
		dialog.show();
	}

	@Override
	public void addParam(String name, String value) 
	{
		// "flushInfo" can be given more than once; each value adds one URI to the refresh list.
		if(name.equals("flushInfo"))
		{
			//add flush list configuration
			infoFlushUris.add(new LdmUriImpl(value));
		}
		else 
		{
			super.addParam(name, value);
		}
	}

	/**
	 * With no unit wheel, the single wheel's width is twice huge_button_size plus one element
	 * padding.
	 */
	private void getViewBasedOnConfiguration() {
		if(!hasSensorUnitConfigured)
		{
			numberOfWheels = 1; // Single Widget
			ViewGroup.LayoutParams params = wheelsWrapper.getLayoutParams();
			// Width of the widget be 2*dimension-X+default padding between wheels
			params.width = (int)(gc.getContext().getResources().getDimension(R.dimen.huge_button_size)*2) + (int)gc.getContext().getResources().getDimension(R.dimen.go_merge_default_elem_padding);
			wheelsWrapper.setLayoutParams(params);
			wheelWidth = wheelsWrapper.getLayoutParams().width;
		}
	}

	private void filterSensorSignalTypeOptions() {

		// The signal-type options are filtered only on a multistage core in
		// "Multistage_Initial_Setup", and which types are removed depends on whether min/max
		// fields are configured.
		if (LdmUtils.isMgeMultistageCore(gc.getCurrentMeasurements()))
		{
			if(name.equalsIgnoreCase("Multistage_Initial_Setup")) {
				Iterator<LdmOptionValue> it = sensorSignalTypeOptions.iterator();

				while (it.hasNext())
				{
					LdmOptionValue optionValue = it.next();

					if (hasSensorMinMaxConfigured)
					{
						if (optionValue.getName().trim().equalsIgnoreCase("0-10V") ||
								optionValue.getName().trim().equalsIgnoreCase("0-20mA") ||
								optionValue.getName().trim().equalsIgnoreCase("0-5V"))
						{
							it.remove();
						}
					}
					else
					{
						if (optionValue.getName().trim().equalsIgnoreCase("0-20mA") ||
								optionValue.getName().trim().equalsIgnoreCase("0-5V") ||
								optionValue.getName().trim().equalsIgnoreCase("0_5-3_5V"))
						{
							it.remove();
						}
					}
				}
			}
		}
	}


	/**
	 * Without a preselected source, the unit options are left unchanged.
	 */
	private void filterSensorUnitOptions() {
		if (preselectedSource != null)
		{
			List<LdmOptionValue> filteredOptionsUnits  = new ArrayList<LdmOptionValue>();

			for (LdmOptionValue option : sensorUnitOptions)
			{
				if (LdmUtils.isValidsensorSourceAndSensorUnit(preselectedSource, option))
				{
					filteredOptionsUnits.add(option);
				}
			}

			sensorUnitOptions = filteredOptionsUnits;

			// For a pressure source on devices matched by the LdmUtils device check, the "m" and
			// "feet" units are also removed.
			if(LdmUtils.isRedwolfDevice(geniDevice) && LdmUtils.isValidPressureSensorSource(preselectedSource.getName())){
				Iterator<LdmOptionValue> it = sensorUnitOptions.iterator();

				while (it.hasNext())
				{
					LdmOptionValue optionValue = it.next();

					if (optionValue.getName().trim().equalsIgnoreCase("m") ||
							optionValue.getName().trim().equalsIgnoreCase("feet") )
					{
						it.remove();
					}
				}
			}
		}
	}

	public void setPreselectedMeasuredParameter( LdmOptionValue selectedItem)
	{
		// Null clears the narrowing and turns the consistency check back on.
		preselectedSource = selectedItem;
	}

	/**
	 * Set the widget whose selection is copied into this widget
	 *
	 * @param widget the widget to copy the selection from
	 */
	public void setConfigureSelectionFrom(final SensorTypeAndFunctionsWidget widget)
	{
		// Read on each manual refresh; null means the widget reads from the measurements.
		configureSelectionFrom = widget;
	}

	private void setActionForAnalogInput(boolean status){
		// True between OK and the next manual refresh, during which the range fields keep their
		// text.
		this.mAnalogUnitStatus = status;
	}

	private boolean getActionForAnalogInput(){
        return this.mAnalogUnitStatus;
    }

}

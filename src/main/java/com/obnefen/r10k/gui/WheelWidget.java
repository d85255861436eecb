/*
 * Builds a screen of scroll wheels, one for each LDM URI in the widget's parameter list, each
 * listing the selectable option values of that measurement, and writes the chosen values back when
 * OK is pressed. showAsRootWidget must run first: it creates the wheels and the matching
 * wheelOptions lists, and drops URIs that yield no wheel so that index i of uriList, wheels and
 * wheelOptions refers to the same measurement. addWheel narrows each option list by device type,
 * in some cases from DCD data and two lookup tables. valueNotificationAsRootWidget moves the
 * wheels to the current values on manual refreshes. handleOkClicked turns each selection into
 * requests, with special encodings for several devices, and sends them as one set.
 */
package com.obnefen.r10k.gui;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldarel.go.R;
import com.obnefen.adobeanalytics.TrackerUtils;
import com.obnefen.r10k.gui.mixit.util.Utils;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValueNotificationUpdate;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.DCDValues;
import com.obnefen.r10k.ldm.geni.GeniClass10Value;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType;
import com.obnefen.r10k.ldm.geni.GeniClass10ValueType190;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.GeniOptionValueDCDConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Editor widget that shows one wheel for each URI, side by side in a horizontal layout.
 */
public class WheelWidget extends EditorWidget {

	private List<WheelView> wheels;
	/**
	 * Option lists in the same order as wheels; getSelectedOption maps a wheel's selected index
	 * into the matching list.
	 */
	private List<List<LdmOptionValue>> wheelOptions;
	/**
	 * One field shared by all wheels: addWheel overwrites it for each wheel, and
	 * valueNotificationAsRootWidget refreshes it. When it is non-null, handleOkClicked takes a
	 * selection with the same name as a request to disable.
	 */
	private LdmOptionValue disabledOption = null;
	private TextView headtitle;
	/**
	 * Assigned only in the constructor, and only when the DCD measurement is a type-190 value.
	 * Otherwise it stays null, usesDCD returns false and both DCD filters return empty lists.
	 */
	private GeniClass10ValueType190 dcd;
	/**
	 * Bound to the main looper in showAsRootWidget.
	 */
	private Handler handler;

	/**
	 * Refreshes the GUI when a value change is notified.
	 */
	LdmValueNotificationUpdate controlModeNotificationUpdate = (values) -> {
		gc.refreshGUI();
	};

	public boolean usesDCD() {
		return dcd != null;
	}

	/**
	 * Maps DCD data values to the option values of the limit exceeded wheel.
	 */
	private static Map<Integer, Integer> limit_exceeded_1 = new LinkedHashMap<Integer, Integer>() {
		{
			// Example: a DCD data value of 3 keeps the option whose value is 1. Keys 24 to 30 all
			// map to 100, so each of them that appears in the DCD data adds the option valued 100
			// again.
			put(1, 255);
			put(2, 0);
			put(3, 1);
			put(4, 2);
			put(5, 3);
			put(6, 4);
			put(7, 5);
			put(8, 6);
			put(9, 7);
			put(10, 8);
			put(11, 9);
			put(12, 40);
			put(13, 41);
			put(14, 80);
			put(15, 84);
			put(16, 85);
			put(17, 83);
			put(18, 88);
			put(19, 120);
			put(20, 121);
			put(21, 122);
			put(22, 123);
			put(23, 124);
			put(24, 100);
			put(25, 100);
			put(26, 100);
			put(27, 100);
			put(28, 100);
			put(29, 100);
			put(30, 100);
		}
	};

	/**
	 * Maps DCD data values to the option values of the PT100 input wheels.
	 */
	private static Map<Integer, Integer> pt100_input1 = new LinkedHashMap<Integer, Integer>() {
		{

			// Keys 81 and 82 map to 84 and 85; the other keys map to themselves.
			put(80, 80);
			put(81, 84);
			put(82, 85);
			put(88, 88);
			put(91, 91);
			put(92, 92);
		}
	};

	public WheelWidget(GuiContext gc, String name, int titleKey) {
		super(gc, name, titleKey);
		LdmValues measure = gc.getCurrentMeasurements();
		// The DCD value is read once, at construction; dcd does not follow later measurement
		// updates.
		LdmValue value = measure.getValue(LdmUris.DCD_URI);

		if (value instanceof GeniClass10ValueType190) {
			dcd = (GeniClass10ValueType190) value;
		}
	}

	@Override
	public void showAsRootWidget(ViewGroup rootViewGroup) {
		// Runs before uriList is read below.
		ensureParameterList();

		/** Inflate main layout of wheel widget */
		ViewGroup viewGroup = (ViewGroup) inflateViewGroup(R.layout.wheelwidget, rootViewGroup);
		// Looked up in rootViewGroup rather than the inflated group, and set before the wheel loop
		// because addWheel writes the title into it.
		headtitle = (TextView) rootViewGroup.findViewById(R.id.wheelViewPageTitle);

		LinearLayout wheelsLinearLayout = (LinearLayout) viewGroup.findViewById(R.id.wheelwidget_horizontal);

		handler = new Handler(Looper.getMainLooper());

		// Counted before any URI is removed, so the single-wheel check below uses the original
		// size.
		int numberOfWheels = uriList.size();
		wheels = new ArrayList<WheelView>(numberOfWheels);
		wheelOptions = new ArrayList<List<LdmOptionValue>>(numberOfWheels);

		Iterator<LdmUri> it = uriList.iterator();
		while (it.hasNext()) {
			LdmUri nextUri = it.next();
			// Removing through the iterator keeps uriList aligned with wheels and wheelOptions,
			// which are only appended when a wheel is created.
			if (addWheel(wheelsLinearLayout, nextUri) == null) {
				it.remove(); // called iterator.remove() to keep a consistent
								// state of the collection
			}
		}

		// Only when the list started with exactly one URI and its wheel was created does the
		// wheel's own set action trigger OK as well.
		if (numberOfWheels == 1 && wheels.size() > 0) {
			wheels.get(0).setSetHandler(() -> handleOkClicked());
		}

		View okButton = viewGroup.findViewById(R.id.general_ok_button);
		okButton.setOnClickListener(view -> handleOkClicked());

		helpRootLayout = viewGroup;

		TrackerUtils.getTrackerInstance().trackPageWithParamKeyValue("wheelWidgetShown", "wheelWidgetName",
				Utils.toCamelCase(name));

	}

	/**
	 * Creates a wheel of all elements from a LDM-measure type, and adds it to given
	 * layout. If the measurement is not found, or if no options remain after
	 * filtering, no wheel is added. In either case, the function returns null.
	 *
	 * @param wheelsLinearLayout
	 *            to which the new wheel will be added
	 * @param uri
	 *            the LDM URI of the measurement the wheel should contain
	 * @return the added wheel
	 */
	protected WheelView addWheel(ViewGroup wheelsLinearLayout, LdmUri uri) {
		// Set to true when the DCD has no parsed entry for this URI's code. The wheel is then
		// still created and counted, but made INVISIBLE.
		Boolean isDcdConfigPresent = false;
		LdmValues measurements = gc.getCurrentMeasurements();
		LdmMeasure measure = measurements.getMeasure(uri);

		if (measure == null) {
			return null;
		}

		List<LdmOptionValue> availableOptions = measure.getAvailableOptions();
		if (LdmUtils.isRedwolfDevice(((GeniDevice) gc.getCurrentDevice()))) {

			if (LdmUris.LINEAR_WITH_STOP_PRESENT_REFF_ATT_MODE.equals(uri)
					&& !LdmUtils.isTrue(gc.getCurrentMeasurements(), LdmUris.LINEAR_WITH_STOP_PRESENT)) {
				// removeOption builds a new list, so the measure's option list is not changed by
				// the removals.
				availableOptions = removeOption(availableOptions, "ref_att_liniear_stop");
			}

			if (LdmUris.MULTIPUMP_PROFILE.equals(uri))
			{

				boolean isBit5Enabled = LdmUtils.isTrue(gc.getCurrentMeasurements(), LdmUris.MULTIPUMP_PROFILE_BIT5_ENABLED);
				boolean isBit6Enabled = LdmUtils.isTrue(gc.getCurrentMeasurements(), LdmUris.MULTIPUMP_PROFILE_BIT6_ENABLED);
				// Bit 5 without bit 6 drops the automatic option. Bit 6 restores the measure's
				// full list. Neither bit leaves the list as it is.
				if (isBit5Enabled && !isBit6Enabled)
				{
					// Remove the automatic option from the multi pump profile.
					availableOptions = removeOption(availableOptions, "MultiPumpAutomatic");
				} else if (isBit6Enabled) {
					availableOptions = measure.getAvailableOptions();
				}
			}
		}

		if (LdmUtils.isLCLCD(measurements)) {
			// Sorts the list in place by ascending option value.
			compare(availableOptions);
		}
		List<LdmOptionValue> filterOptionValues = setOptionForMixit(availableOptions, uri);

		// Each wheel sets the same title, so the heading is written once for every wheel that gets
		// this far.
		if (!TextUtils.isEmpty(Title)) {
			headtitle.setVisibility(View.VISIBLE);
			headtitle.setText(mapStringKeyToString(wheelsLinearLayout.getContext(), Title));
		}

		// The filters below replace the list with a DCD-driven subset. Without a type-190 DCD they
		// return an empty list, and the wheel is then not created.
		if (LdmUtils.isMGE_H(gc.getCurrentMeasurements())) {
			if (uri.equals(LdmUris.LIMIT_EXE)) {
				filterOptionValues = filterLimitexceeded_1(filterOptionValues);
			} else if (uri.equals(LdmUris.PT100_INPUT1) || uri.equals(LdmUris.PT100_INPUT2)) {
				filterOptionValues = filterPT100_Input_1(filterOptionValues);
			} else if (uri.getUri().equals("/InputOutput/Builtin/Diff/Pressure")
					|| uri.getUri().equals("/InputOutput/Builtin/Temperature")) {
				compare(filterOptionValues);
			} else if ("/Pump/TemperatureInfluenceControl".equalsIgnoreCase(uri.getUri())) {
				GeniOptionValueDCDConfig configDCDList = new GeniOptionValueDCDConfig();
				int dcdcode = configDCDList.getUri2DCD(uri);
				if (dcd.getParsed(dcdcode) == null) { // no DCD config, so the wheel is hidden
					isDcdConfigPresent = true;
				}
			}
		}

		// An empty list creates no wheel and returns null, so the caller removes this URI.
		if (!filterOptionValues.isEmpty()) {
			// Prepend the disabled option, if there is one.
			if (isAllowedDisabledUri()) {
				// The first character of disabledValue is dropped before it is matched against
				// option names of disableUri.
				disabledOption = LdmUtils.getOptionValueByName(measurements, disableUri, disabledValue.substring(1));
				if (disabledOption != null) {
					List<LdmOptionValue> newOptions = new ArrayList<>(filterOptionValues);
					// Prepended, so the disabled entry is the first item on the wheel.
					newOptions.add(0, disabledOption);
					filterOptionValues = newOptions;
				}
			}
			wheelOptions.add(filterOptionValues);

			WheelView wheel = new WheelView(name);
			wheel.setAdapter(new WheelView.LdmOptionValueWheelViewAdapter(wheelsLinearLayout.getContext(), filterOptionValues));

			// Width is split over the URIs still in the list: with two URIs each wheel gets 160,
			// with one it gets 240.
			int width = uriList.size() > 1 ? 320 / uriList.size() : 240;
			wheel.inflateInto(wheelsLinearLayout, width);

			wheels.add(wheel);
			if (isDcdConfigPresent) {
				wheel.setVisbility(View.INVISIBLE);
			} else {
				wheel.setVisbility(View.VISIBLE);
			}
			return wheel;
		}
		return null;
	}

	/**
	 * For Mixit devices the cascade filter is applied and the result sorted; for other devices the
	 * list is returned unchanged.
	 */
	public List<LdmOptionValue> setOptionForMixit(List<LdmOptionValue> filterOptionValues, LdmUri uri) {
		if (LdmUtils.isMixit(gc.getCurrentMeasurements())) {
			for (int i = 0; i < filterOptionValues.size(); i++) {
				filterOptionValues = blockModeForCascade(filterOptionValues);
			}
			compare(filterOptionValues);
		}
		return filterOptionValues;
	}

	
	/**
	 * "ConstantFlow" is removed only in TP mode 3; the other three names are always removed.
	 */
	private List<LdmOptionValue> removeMenuOptions(List<LdmOptionValue> filterOptionValues) {
		if (Utils.getInstance().getTPMode() == 3) {
			filterOptionValues = removeOption(filterOptionValues, "ConstantFlow");
		}
		filterOptionValues = removeOption(filterOptionValues, "ConstantPressure");
		filterOptionValues = removeOption(filterOptionValues, "proportional_pressure");
		filterOptionValues = removeOption(filterOptionValues, "AutoAdapt");
		return filterOptionValues;

	}

	/**
	 * Only for the two listed connected product names in TP mode 3 are three control options
	 * removed; every other case returns the input list.
	 */
	public List<LdmOptionValue> blockModeForCascade(List<LdmOptionValue> filterOptionValues) {

		String lastSeenDeviceCodeName = Utils.getInstance().getConnectedProduct(gc);

		if (lastSeenDeviceCodeName.equals("MAGNA3 D")
				|| lastSeenDeviceCodeName.equals("TPE3 D")) {
			if (Utils.getInstance().getTPMode() == 3) {
				filterOptionValues = removeOption(filterOptionValues, "ConstantFlow");
				filterOptionValues = removeOption(filterOptionValues, "proportional_pressure");
				filterOptionValues = removeOption(filterOptionValues, "AutoAdapt");
			}
		}
		return filterOptionValues;
	}

	/**
	 * Sorts the options by ascending value.
	 */
	private void compare(List<LdmOptionValue> filterOptionValues) {

		// Collections.sort is stable, so options with equal values keep their relative order.
		Collections.sort(filterOptionValues, new Comparator<LdmOptionValue>() {
			@Override
			public int compare(LdmOptionValue p1, LdmOptionValue p2) {

				return p1.getValue() < p2.getValue() ? -1 : p1.getValue() > p2.getValue() ? 1 : 0;

			}
		});
	}

	/**
	 * Keeps only options whose value is the mapped value of a key found in parsed DCD entry 23.
	 * The result follows the DCD data order, so data [82, 80] yields the option valued 85 and then
	 * the one valued 80.
	 */
	private List<LdmOptionValue> filterPT100_Input_1(List<LdmOptionValue> filterOptionValues) {

		List<LdmOptionValue> afterFilterOption = new ArrayList<LdmOptionValue>();
		int pt100dynamicValue;

		Set<Map.Entry<Integer, Integer>> set = pt100_input1.entrySet();
		@SuppressWarnings("unchecked")
		Map.Entry<Integer, Integer>[] entries = new Map.Entry[set.size()];
		// Copied to an array so the nested loops can index the entries.
		set.toArray(entries);

		if (usesDCD()) {
			DCDValues temperatureInput_16 = (DCDValues) dcd.getParsed(23);
			if (temperatureInput_16 != null) {

				for (int i = 0; i < temperatureInput_16.getSize(); i++) {
					pt100dynamicValue = temperatureInput_16.getDataAt(i);
					for (int j = 0; j < entries.length; j++) {
						if (pt100dynamicValue == entries[j].getKey()) {

							for (int ldmOptionVlue = 0; ldmOptionVlue < filterOptionValues
									.size(); ldmOptionVlue++) {
								if (filterOptionValues.get(ldmOptionVlue) != null
										&& entries[j].getValue() == filterOptionValues.get(ldmOptionVlue).getValue()) {
									afterFilterOption.add(filterOptionValues.get(ldmOptionVlue));
								}
							}
						}
					}
				}

			}
		}
		return afterFilterOption;
	}

	/**
	 * Same matching as filterPT100_Input_1, using parsed DCD entry 50 and the limit_exceeded_1
	 * table.
	 */
	private List<LdmOptionValue> filterLimitexceeded_1(List<LdmOptionValue> filterOptionValues) {

		List<LdmOptionValue> afterFilterOption = new ArrayList<LdmOptionValue>();
		int limitexce;
		Set<Map.Entry<Integer, Integer>> set = limit_exceeded_1.entrySet();
		@SuppressWarnings("unchecked")
		Map.Entry<Integer, Integer>[] entries = new Map.Entry[set.size()];
		set.toArray(entries);

		if (usesDCD()) {
			DCDValues CurrentLimitFunction_1 = (DCDValues) dcd.getParsed(50);
			if (CurrentLimitFunction_1 != null) {

				for (int i = 0; i < CurrentLimitFunction_1.getSize(); i++) {
					limitexce = CurrentLimitFunction_1.getDataAt(i);
					for (int j = 0; j < entries.length; j++) {
						if (limitexce == entries[j].getKey()) {

							for (int ldmOptionVlue = 0; ldmOptionVlue < filterOptionValues
									.size(); ldmOptionVlue++) {
								if (filterOptionValues.get(ldmOptionVlue) != null
										&& entries[j].getValue() == filterOptionValues.get(ldmOptionVlue).getValue()) {
									afterFilterOption.add(filterOptionValues.get(ldmOptionVlue));
								}
							}
						}
					}
				}

			}
		}
		return afterFilterOption;
	}

	@Override
	public void valueNotificationAsRootWidget(LdmValues values, RefreshKind refreshKind) {
		// Only manual refreshes move the wheels, so other refreshes cannot change what the user is
		// scrolling.
		if (refreshKind == RefreshKind.MANUAL) {
			for (int i = 0; i < uriList.size(); i++) {
				LdmUri uri = uriList.get(i);
				// Relies on uriList and wheels being aligned by showAsRootWidget.
				WheelView wheel = wheels.get(i);
				LdmMeasure measure = values.getMeasure(uri);

				if (measure != null) {
					LdmOptionValue optionValue = measure.getLdmOptionValue();

					if (isAllowedDisabledUri()) {
						disabledOption = LdmUtils.getOptionValueByName(values, disableUri, disabledValue.substring(1));
						if (disabledOption != null) {

							// When the disable measure currently holds the disabled name, the
							// wheel shows the disabled entry instead of the measure's own value.
							if (values.getMeasure(disableUri).getLdmOptionValue().getName()
									.equals(disabledValue.substring(1))) {
								optionValue = disabledOption;
							}

						}
					}

					WheelView.LdmOptionValueWheelViewAdapter adapter = (WheelView.LdmOptionValueWheelViewAdapter) wheel
							.getAdapter();
					// The adapter looks the option up in this wheel's list, and the wheel is moved
					// to the index it returns.
					int indexWithSamePropType = adapter.getIndex(optionValue);
					wheel.setSelectedItem(indexWithSamePropType);

				}

			}
		}
	}

	@Override
	public void handleOkClicked() {
		super.handleOkClicked();

		LdmRequestSet requestSet = new LdmRequestSet();
		// Class 10 objects of the chosen values, each queued once into requestSet before it is sent.
		HashMap<String, GeniClass10ValueType> class10Values = new HashMap<>();

		// Find the value(s) the user chose
		for (int i = 0; i < getWheelCount(); i++) {
			LdmOptionValue option = getSelectedOption(i);
			// disabledOption belongs to the last wheel that set it, but this check is applied to
			// every wheel.
			if (disabledOption != null) {
				if (disabledOption.getName().equals(option.getName())) {
					// The user chose 'disabled', so this is the only value we
					// want to set.
					setValueOrCommand(requestSet, disableUri, disabledOption);

				} else {
					// The user chose a value from the wheel, so the disable
					// setting is set to its non-disabled values.

					for (LdmOptionValue disableTypes : LdmUtils.getOptionValues(gc.getCurrentMeasurements(),
							disableUri)) {
						// Every option of disableUri except the disabled one is queued, followed
						// by the wheel's own value.
						if (!disableTypes.getName().equals(disabledValue.substring(1))) {
							setValueOrCommand(requestSet, disableUri, disableTypes);
						}
					}

					// We still need to add the normal wheel's value.
					setValueOrCommand(requestSet, uriList.get(i), option);
				}

			} else {
				// No disabled option available, so nothing special to do.
				LdmUri ldmUri = uriList.get(i);
				// Looked up by option name; a non-null command sends the selection through
				// setValueOrCommand unless an earlier device branch matches first.
				LdmUri commandUri = uriCommandMap.get(option.getName());
				// handle CU300 analog input wheel based on input type.
				if (ldmUri != null
						&& ldmUri.getUri().equals("/InputOutput/AnalogIO/Sensor2InputType") && isCU300Product(gc)) {
					LdmOptionValue extSetPointOption;

					// Example: input type value 4 queues external setpoint "Disabled"/0, and any
					// other value queues "Enabled"/2. Both are queued before the input type
					// itself.
					if (option.getValue() == 4) {
						extSetPointOption = new LdmOptionValue("Disabled", 0);

					} else {
						extSetPointOption = new LdmOptionValue("Enabled", 2);
					}
					setValueOrCommand(requestSet, LdmUris.CU300_EXT_SETPOINT, extSetPointOption);
					setValueOrCommand(requestSet, ldmUri, option);
				}
				// Buttons on pump for MGE_H
				else if (ldmUri != null && LdmUtils.isMGE_H(gc.getCurrentMeasurements())
						&& ldmUri.getUri().equalsIgnoreCase("/Operation/Pump/ButtonsOnPump")) {

					LdmOptionValue buttonOnPump;
					// Send appropriate values based on the option value
					// if Buttons not Active then Value will be Not-Active
					// if Buttons ON then Value will be Active
					if (option.getValue() == 1) {
						// Value 1 is sent as "NotActive"/1 and anything else as "Active"/0. Only
						// BUTTONS_ON_PUMP is queued, not the wheel's own URI.
						buttonOnPump = new LdmOptionValue("NotActive", 1);

					} else {
						buttonOnPump = new LdmOptionValue("Active", 0);
					}

					// Send ButtonOnPump setting
					setValueSaver(requestSet, LdmUris.BUTTONS_ON_PUMP, buttonOnPump);

				} else if (ldmUri != null && LdmUtils.isXConnect(gc.getCurrentMeasurements())
						&& ldmUri.getUri().equalsIgnoreCase("/xconnect/NightReduce_parent/NightReduce")) {
					LdmOptionValue nightReduceOption;

					// Value 1 is sent as "Enabled"/1 and anything else as "Disabled"/0, to the
					// status URI rather than the wheel's URI.
					if (option.getValue() == 1) {
						nightReduceOption = new LdmOptionValue("Enabled", 1);
					} else {
						nightReduceOption = new LdmOptionValue("Disabled", 0);

					}
					setValueXConnect(requestSet, LdmUris.XCONNECT_NIGHTREDUCESTATUS, nightReduceOption);
					TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked", "value",
							Utils.toCamelCase(nightReduceOption.getName()));
				} else if (ldmUri != null && LdmUtils.isScala1(gc.getCurrentMeasurements())) {
					// For other Scala1 URIs nothing is queued, and the shared tracking call after
					// the branches still runs.
					if (ldmUri.getUri().equalsIgnoreCase(LdmUris.CYCLING_ALARM.getUri()) || (ldmUri.getUri().equalsIgnoreCase(LdmUris.AUTO_RESET.getUri()))) {
						LdmOptionValue cyclingAlarmPump;

						// Value 1 becomes "On"/1 and anything else "Off"/0. The same encoding is
						// used for both URIs.
						if (option.getValue() == 1) {
							cyclingAlarmPump = new LdmOptionValue("On", 1);
						} else {
							cyclingAlarmPump = new LdmOptionValue("Off", 0);
						}
						if (ldmUri.getUri().equalsIgnoreCase(LdmUris.CYCLING_ALARM.getUri()))
						{
							setValueScala1(requestSet, LdmUris.CYCLING_ALARM, cyclingAlarmPump);
							// Tracked here and again by the shared tracking call after the
							// branches.
							TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked", "value",
							Utils.toCamelCase(cyclingAlarmPump.getName()));
						}
						else{
							setValueScala1(requestSet, LdmUris.AUTO_RESET, cyclingAlarmPump);
							TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked", "value",
							Utils.toCamelCase(cyclingAlarmPump.getName()));
						}

					}


				} else if (ldmUri == null
						|| !(gc.getCurrentMeasurements().getValue(ldmUri) instanceof GeniClass10Value)
						|| commandUri != null) {

					// Used for a URI that is missing, one whose current value is not class 10, or
					// an option mapped to a command.
					setValueOrCommand(requestSet, ldmUri, option);

				}
				else {
					// Class 10 value, so it is set directly
					if (LdmUtils.isMixit(gc.getCurrentMeasurements())
							&& (ldmUri.getUri().equals(LdmUris.CONTROLMODE.getUri())
							|| ldmUri.getUri().equals(LdmUris.MIXIT_COOLING_CONTROL_MODE.getUri()))) {
						// Sets the value directly and returns, so requestSet, including requests
						// queued for earlier wheels, is not sent and later wheels are not read.
						setClass10Value(ldmUri, option.getValue(), false, null);
						TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked", "value",
								Utils.toCamelCase(option.getName()));
						return;
					}
					// Queued without tracking, so it is sent below together with the other wheels' values.
					setLdmRequest(requestSet, class10Values, ldmUri, option.getValue());
					continue;

				}
			}
			// Tracked once per wheel, after a request is queued; the class 10 branches skip this.
			TrackerUtils.getTrackerInstance().trackEventsWithParamKeyValue("okClicked", "value",
					Utils.toCamelCase(option.getName()));

		}

		// Queued class 10 values are added to the set before it is sent.
		getClass10Setup(requestSet, class10Values);
		gc.sendRequestSetThenFinish(requestSet);
	}

	protected LdmOptionValue getSelectedOption(int wheelIndex) {
		int itemIndex = getSelecteditem(wheelIndex);
		// The wheel's selected index is used as a position in its option list, which holds the
		// disabled entry first when one was prepended.
		return wheelOptions.get(wheelIndex).get(itemIndex);
	}

	protected int getSelecteditem(int index) {
		return wheels.get(index).getSelectedItemIndex();
	}

	protected int getWheelCount() {
		return wheels.size();
	}

	/**
	 * Requires unit family 6 and unit type 1. A missing measure leaves -1, which returns false.
	 */
	protected static boolean isCU300Product(GuiContext gc) {
		int classValue = -1;
		int typeValue = -1;
		LdmValues values = gc.getCurrentMeasurements();
		if (values.getMeasure(LdmUris.UNIT_FAMILY) != null) {
			classValue = (int) values.getMeasure(LdmUris.UNIT_FAMILY).getScaledValue();
		}
		if (values.getMeasure(LdmUris.UNIT_TYPE) != null) {
			typeValue = (int) values.getMeasure(LdmUris.UNIT_TYPE).getScaledValue();
		}
		return (classValue == 6 && typeValue == 1);
	}

	/**
	 * Matches by exact name and drops every item with that name. Null or empty input gives an
	 * empty list, and the input list is never changed.
	 */
	protected List<LdmOptionValue> removeOption(List<LdmOptionValue> input, String optionName) {
		List<LdmOptionValue> result = new ArrayList<LdmOptionValue>();
		if (input != null && !input.isEmpty()) {
			for (LdmOptionValue item : input) {
				if (!optionName.equals(item.getName())) {
					result.add(item);
				}
			}
		}
		return result;
	}

	private boolean isAllowedDisabledUri() {
		// A non-null disableUri is enough; whether the disabled option exists is checked
		// separately wherever it is used.
		return disableUri != null;
	}

}

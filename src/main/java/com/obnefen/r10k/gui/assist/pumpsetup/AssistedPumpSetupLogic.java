/*
 * Holds the choices made during the assisted pump setup and turns them, together with the device's
 * current measurements, into the options each page offers and into the final write request. A
 * control mode is stored first; its setter and setNumberOfInputs both clear the first input pick.
 * The first and second input picks are string resource IDs, with 0 meaning none; they narrow the
 * input lists and select which source and function URIs are used.
 * createMeasuredParameterOptionsList filters the first input's source options by control mode.
 * makeSetupAnalogInputsRequest combines all stored picks into one request set that also
 * deactivates feedback on unchosen inputs.
 */
package com.obnefen.r10k.gui.assist.pumpsetup;

import com.soldarel.go.R;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.ModeSelectWidget;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.geni.GeniDeviceState;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Contains the pump-specific parts of the StepWise Pump Setup Assisted Setup flow.
 */
public class AssistedPumpSetupLogic
{
	private static final String CONSTANT_DIFF_TEMPERATURE = "ConstantDiffTemperature";

	private static final String UPE_MAGNA = "UPE_MAGNA";

	protected final GuiContext gc;

	/**
	 * Function URIs, switched to FeedbackSensor for chosen inputs and to NotActive for unchosen
	 * ones in makeSetupAnalogInputsRequest.
	 */
	private static final LdmUriImpl ANALOG_FUNC_1 = new LdmUriImpl("/InputOutput/AnalogIO/Sensor1/Func");
	private static final LdmUriImpl ANALOG_FUNC_2 = new LdmUriImpl("/InputOutput/AnalogIO/Sensor2/Func");
	private static final LdmUriImpl ANALOG_FUNC_3 = new LdmUriImpl("/InputOutput/AnalogIO/Sensor3/Func");
	protected static final LdmUriImpl PT100_FUNC_1 = new LdmUriImpl("/InputOutput/AnalogIO/Temperature/1/Func");
	protected static final LdmUriImpl PT100_FUNC_2 = new LdmUriImpl("/InputOutput/AnalogIO/Temperature/2/Func");

	/**
	 * Source URIs whose option values are the measured parameters offered by
	 * createMeasuredParameterOptionsList.
	 */
	private static final LdmUriImpl ANALOG_SOURCE_1 = new LdmUriImpl("/InputOutput/AnalogIO/Sensor1/Source");
	private static final LdmUriImpl ANALOG_SOURCE_2 = new LdmUriImpl("/InputOutput/AnalogIO/Sensor2/Source");
	private static final LdmUriImpl ANALOG_SOURCE_3 = new LdmUriImpl("/InputOutput/AnalogIO/Sensor3/Source");
	private static final LdmUriImpl PT100_SOURCE_1 = new LdmUriImpl("/InputOutput/AnalogIO/Temperature/1/Source");
	private static final LdmUriImpl PT100_SOURCE_2 = new LdmUriImpl("/InputOutput/AnalogIO/Temperature/2/Source");

	private ModeSelectWidget.Mode controlMode;
	/**
	 * String resource ID of the input picked first, or 0 before any pick; it both filters the next
	 * input list and selects the URIs written.
	 */
	private int selectInputFirstStep = 0;
	/**
	 * Resource ID of the second input, read only when two sensors are selected.
	 */
	private int selectInputSecondStep = 0;
	private int selectedNumberOfSensors;
	/**
	 * Option for the second sensor's source, found by setLdmoptionForSensor2; it keeps its old
	 * value when no option matches.
	 */
	private LdmOptionValue measuredForSensor2;
	private LdmOptionValue selectedMeasuredParameterOV;
	/**
	 * Device state stored and returned unchanged; hasPendingUndo does not look at it.
	 */
	private GeniDeviceState undoSnapshot;

	public AssistedPumpSetupLogic(GuiContext gc)
	{
		this.gc = gc;
	}

	public void setControlMode(ModeSelectWidget.Mode controlMode)
	{
		this.controlMode = controlMode;
		// Reset this too, since it will be settable multiple times.
		selectInputFirstStep = 0;
	}

	// Sensor setup is offered for MGPE pumps and for UPE Magna in constant diff temperature mode
	public boolean startSensorSetupAfterControlMode()
	{
		// MGPE units qualify only if the chosen mode has at least one valid sensor source; a null
		// mode or option value gives false before that helper is called.
		if (LdmUtils.hasValue(gc.getCurrentMeasurements(), LdmUris.UNIT_FAMILY, "MGE")
				&& LdmUtils.hasValue(gc.getCurrentMeasurements(), LdmUris.UNIT_TYPE, "MGPE"))
		{
			// Not all MGPE pumps present a valid sensor-source
			return controlMode != null
					&& controlMode.optionValue != null
					&& LdmUtils.getValidSensorSourcesForControlMode(controlMode.optionValue).length > 0;
		}
		else if (LdmUtils.hasValue(gc.getCurrentMeasurements(), LdmUris.UNIT_FAMILY, UPE_MAGNA))
		{
			return controlMode != null
				&& controlMode.optionValue != null
				&& CONSTANT_DIFF_TEMPERATURE.equals(controlMode.optionValue);
		}

		// Any other family, including MGE units of another type, skips sensor setup.
		return false;
	}

	public boolean isUsingTwoSensorsPossible()
	{
		// Reads controlMode.optionValue without a null check, so a mode with an option value must
		// be set first; the substring test accepts both ConstantDiffPressure and
		// ConstantDiffTemperature.
		return LdmUtils.hasValue(gc.getCurrentMeasurements(), LdmUris.UNIT_FAMILY, "MGE")
				&& controlMode.optionValue.contains("ConstantDiff");
	}

	/**
	 * Depending on what is connected to the pump, offering what inputs to the
	 * user is in some cases dynamic.
	 */
	public List<Integer> createAvailableInputsList()
	{
		/* Do initial selection depending on pump info and prev. selections */
		List<Integer> optionResIDs = Collections.emptyList();
		// A non-MGPE MGE unit or an unknown family keeps the immutable empty list, which
		// contains() rejects, so remove() is never reached on it.
		if (LdmUtils.hasValue(gc.getCurrentMeasurements(), LdmUris.UNIT_FAMILY, "MGE"))
		{
			if (LdmUtils.hasValue(gc.getCurrentMeasurements(), LdmUris.UNIT_TYPE, "MGPE"))
			{
				optionResIDs = availableInputsForSaver();
			}
		}
		else if (LdmUtils.hasValue(gc.getCurrentMeasurements(), LdmUris.UNIT_FAMILY, UPE_MAGNA))
		{
			/*
			 * We assume that UPE Magna will only have one input
			 */
			optionResIDs = new ArrayList<>();
			optionResIDs.add(R.string.wn_Analog_input_1);
		}
		// Remove any previously chosen options
		if (optionResIDs.contains(selectInputFirstStep))
			optionResIDs.remove((Integer) selectInputFirstStep);
		// The Integer cast above makes remove() drop the value rather than an index. Example: on a
		// UPE Magna whose first pick was analog input 1, that single option is removed and the
		// second step sees an empty list.
		return optionResIDs;
	}

	private List<Integer> availableInputsForSaver()
	{
		List<Integer> optionResIDs = new ArrayList<>();

		/*
		 * If no sensor is selected, offer all sensors for selection Else, if
		 * sensor 1 or sensor 2 is selected, only offer sensors belonging to
		 * that group
		 */
		boolean anaChoice = false;
		boolean pt100Choice = false;
		// The first pick decides the group: with nothing picked both groups are offered, after a
		// Pt100 pick only temperature inputs, and after any other pick, including the built-in
		// sensor, only analog inputs.
		switch (selectInputFirstStep)
		{
			case 0:
				anaChoice = true;
				pt100Choice = true;
				break;
			case R.string.wn_Pt100_1000_input_1:
			case R.string.wn_Pt100_1000_input_2:
				pt100Choice = true;
				break;
			default:
				anaChoice = true;
		}

		if (anaChoice)
			optionResIDs.addAll(getAvailableAnalogInputs());
		// Temperature inputs also require ConstantTemperature or ConstantDiffTemperature mode, so
		// a first Pt100 pick in any other mode yields an empty list.
		if (pt100Choice && isTemperatureControlMode())
			optionResIDs.addAll(getAvailableTemperatureInputs());

		return optionResIDs;
	}

	private List<Integer> getAvailableAnalogInputs()
	{
		// Each input is offered only when the device reports its has_ flag as true, in input
		// order.
		List<Integer> list = new ArrayList<>();
		// Determine available inputs
		if (LdmUtils.isTrue(gc.getCurrentMeasurements(), new
				LdmUriImpl("/saver/has_analog_input1")))
			list.add(R.string.wn_Analog_input_1);
		if (LdmUtils.isTrue(gc.getCurrentMeasurements(), new LdmUriImpl("/saver/has_analog_input2")))
			list.add(R.string.wn_Analog_input_2);
		if (LdmUtils.isTrue(gc.getCurrentMeasurements(), new LdmUriImpl("/saver/has_analog_input3")))
			list.add(R.string.wn_Analog_input_3);
		return list;
	}

	private List<Integer> getAvailableTemperatureInputs()
	{
		List<Integer> list = new ArrayList<>();
		// Determine available inputs
		if (LdmUtils.isTrue(gc.getCurrentMeasurements(), new LdmUriImpl("/saver/has_pt100/1")))
			list.add(R.string.wn_Pt100_1000_input_1);
		if (LdmUtils.isTrue(gc.getCurrentMeasurements(), new LdmUriImpl("/saver/has_pt100/2")))
			list.add(R.string.wn_Pt100_1000_input_2);
		// The built-in sensor is offered only in ConstantTemperature mode, not in the differential
		// temperature mode.
		if (isConstantTemperatureMode()
				&& LdmUtils.isTrue(gc.getCurrentMeasurements(), new LdmUriImpl("/saver/has_soldarel_built_in_sensor")))
			list.add(R.string.wn_Bulitin_temp_sensor);
		return list;
	}

	private boolean isTemperatureControlMode()
	{
		return controlMode != null
				&& controlMode.optionValue != null
				&& ("ConstantTemperature".equals(controlMode.optionValue)
						|| CONSTANT_DIFF_TEMPERATURE.equals(controlMode.optionValue));
	}

	public boolean isConstantDiffTemperatureMode()
	{
		return controlMode != null
				&& controlMode.optionValue != null
				&& CONSTANT_DIFF_TEMPERATURE.equals(controlMode.optionValue);
	}

	public boolean isDutyPointasSetPoint()
	{
		return controlMode != null
				&&
				controlMode.optionValue != null
				&& ("ConstantPressure".equals(controlMode.optionValue) ||
				"ProportionalPressure".equals(controlMode.optionValue));
	}

	/**
	 * Gives the code the setpoint page passes to SetpointWidgetUtils: 0 for constant pressure, 1
	 * for proportional pressure, -1 for any other mode or no mode.
	 */
	public int controlMode()
	{
		if (controlMode != null && "ConstantPressure".equals(controlMode.optionValue)) {
			return 0;
		} else if (controlMode != null && "ProportionalPressure".equals(controlMode.optionValue)) {
			return 1;
		}
		return -1;
	}

	public boolean isConstantDiffPressureMode()
	{
		return controlMode != null
				&& controlMode.optionValue != null
				&& "ConstantDiffPressure".equals(controlMode.optionValue);
	}


	public boolean isConstantTemperatureMode()
	{
		return controlMode != null
				&& controlMode.optionValue != null
				&& "ConstantTemperature".equals(controlMode.optionValue);
	}

	public int getSelectInputFirstStep()
	{
		return selectInputFirstStep;
	}

	public void setSelectInputFirstStep(int selection)
	{
		// The stored resource ID also keys getSourceUriFor and getFunctionUriFor, so it must be
		// one of the IDs from createAvailableInputsList to reach a URI.
		selectInputFirstStep = selection;
	}

	public void setSelectInputSecondStep(int selection)
	{
		selectInputSecondStep = selection;
	}

	public void setNumberOfInputs(int sensors)
	{
		selectedNumberOfSensors = sensors;
		// Reset this too, since it will be settable multiple times.
		selectInputFirstStep = 0;
	}

	public int getSelectedNumberOfSensors()
	{
		return selectedNumberOfSensors;
	}

	public void setSelectedNumberOfSensors(int selectedNumberOfSensors)
	{
		this.selectedNumberOfSensors = selectedNumberOfSensors;
	}

	public int getSelectInputSecondStep()
	{
		return selectInputSecondStep;
	}

	public List<LdmOptionValue> createMeasuredParameterOptionsList()
	{
		List<LdmOptionValue> list = new ArrayList<>();
		// Options come from the first picked input's source measure; a pick with no source mapping
		// yields a null URI here.
		LdmUri sourceUri = getSourceUriFor(selectInputFirstStep);
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasureOrNoData(sourceUri);
		if (measure != null)
		{
			List<LdmOptionValue> ovs = measure.getAvailableOptions();
			// Dereferences controlMode, so a control mode must be set. Sorting is needed because
			// binarySearch on an unsorted array gives undefined results; the match is case
			// sensitive.
			String[] validNames = LdmUtils.getValidSensorSourcesForControlMode(controlMode.optionValue);
			Arrays.sort(validNames);

			// With two sensors in ConstantDiffTemperature mode the first sensor is limited to
			// RemoteMediumTemperature1, while setLdmoptionForSensor2 assigns
			// RemoteMediumTemperature2 to the second.
			if (isConstantDiffTemperatureMode() && getSelectedNumberOfSensors() > 1)
			{
				for (LdmOptionValue ov : ovs)
				{
					if ((Arrays.binarySearch(validNames, ov.getName())) >= 0)
					{
						if ("RemoteMediumTemperature1".equalsIgnoreCase(ov.getName())) {
							list.add(ov);
						}
					}
				}
			}
			else
			{
				String[] CONST = {
						"RemoteMediumTemperature1",
						"RemoteMediumTemperature2",
						"AmbientRoomTemperature",
						"MediumTemperature"
				};

				for (LdmOptionValue ov : ovs)
				{
					if ((Arrays.binarySearch(validNames, ov.getName())) >= 0)
					{
						// Non-temperature modes keep every valid option; temperature modes keep
						// only the four names above, compared without case. Example: in
						// ConstantTemperature an option valid for the mode but not named in CONST
						// is dropped.
						if (!isConstantTemperatureMode() && !isConstantDiffTemperatureMode()) {
							list.add(ov);
						} else {
							for (int i = 0; i < 4; i++) {
								if (CONST[i].trim().equalsIgnoreCase(ov.getName())) {
									list.add(ov);
								}
							}
						}
					}
				}
			}
		}
		return list;
	}

	public void setLdmoptionForSensor2(LdmOptionValue selectedOption)
	{
		{
			// Searches the first pick's source options, not the second's, for the name the second
			// sensor should use.
			LdmUri sourceUri = getSourceUriFor(selectInputFirstStep);
			LdmMeasure measure = gc.getCurrentMeasurements().getMeasureOrNoData(sourceUri);

			if (measure != null)
			{
				List<LdmOptionValue> ovs = measure.getAvailableOptions();

				// In ConstantDiffPressure the helper derives the name from the first sensor's
				// option; otherwise the second sensor measures RemoteMediumTemperature2.
				String values = isConstantDiffPressureMode()
									? LdmUtils.getValidPressureMeasuredValue(selectedOption.getName())
									: "RemoteMediumTemperature2";
				for (LdmOptionValue ov : ovs)
				{
					// requireNonNull throws if the helper returned null and there is at least one
					// option; the last matching option wins.
					if (ov.getName().trim().equalsIgnoreCase(Objects.requireNonNull(values).trim()))
						measuredForSensor2 = ov;
				}
			}
		}

	}

	public LdmOptionValue getLdmoptionForSensor2()
	{
		return measuredForSensor2;
	}

	/**
	 * Which measure should we configure?
	 *
	 * @param selection
	 *            as given by the user, @see
	 *            #createAvailableInputsList()
	 * @return the LDM URI corresponding on the selection, or null if the
	 *         selection given could not be resolved to a configurable
	 *         measure.
	 */
	protected LdmUri getSourceUriFor(int selection)
	{
		// Keys are string resource IDs; 0, the built-in sensor and any unknown ID fall through to
		// null.
		switch (selection)
		{
		case R.string.wn_Analog_input_1:
			return ANALOG_SOURCE_1;
		case R.string.wn_Analog_input_2:
			return ANALOG_SOURCE_2;
		case R.string.wn_Analog_input_3:
			return ANALOG_SOURCE_3;
		case R.string.wn_Pt100_1000_input_1:
			return PT100_SOURCE_1;
		case R.string.wn_Pt100_1000_input_2:
			return PT100_SOURCE_2;
		}

		return null;
	}

	protected LdmUri getFunctionUriFor(int selection)
	{
		switch (selection)
		{
		case R.string.wn_Analog_input_1:
			return ANALOG_FUNC_1;
		case R.string.wn_Analog_input_2:
			return ANALOG_FUNC_2;
		case R.string.wn_Analog_input_3:
			return ANALOG_FUNC_3;
		case R.string.wn_Pt100_1000_input_1:
			return PT100_FUNC_1;
		case R.string.wn_Pt100_1000_input_2:
			return PT100_FUNC_2;
		}

		return null;
	}

	public void setSelectedMeasuredParameter(LdmOptionValue measuredParameter)
	{
		this.selectedMeasuredParameterOV = measuredParameter;

	}

	public LdmOptionValue getSelectedMeasuredParameter()
	{
		return this.selectedMeasuredParameterOV;
	}

	public ModeSelectWidget.Mode getControlMode()
	{
		return controlMode;
	}

	public boolean startFlowLimitAfterSetpoint()
	{
		// Reads the control mode from the device measurements, not the mode stored in this class.
		return LdmUtils.isFlowAdaptMode(gc.getCurrentMeasurements().getMeasure(LdmUris.CONTROLMODE));
	}

	public boolean startControllerSetupAfterSetpoint()
	{
		return !LdmUtils.isAnyOpenLoopMode(gc.getCurrentMeasurements().getMeasure(LdmUris.CONTROLMODE));
	}

	public LdmRequestSet makeSetupAnalogInputsRequest(LdmOptionValue selectedOption)
	{
		// Starts with every function URI; each one used for a chosen input is removed, so the loop
		// at the end only touches unchosen inputs.
		List<LdmUri> feedbackFunctions = new ArrayList<>();
		feedbackFunctions.add(ANALOG_FUNC_1);
		feedbackFunctions.add(ANALOG_FUNC_2);
		feedbackFunctions.add(ANALOG_FUNC_3);
		feedbackFunctions.add(PT100_FUNC_1);
		feedbackFunctions.add(PT100_FUNC_2);

		LdmRequestSet req = new LdmRequestSet();

		LdmUri sourceUri = getSourceUriFor(selectInputFirstStep);
		// The source is set from the option passed in and then from the stored measured parameter,
		// in that order.
		req.setOption(sourceUri, selectedOption);
		req.setOption(sourceUri, getSelectedMeasuredParameter());

		LdmUri functionUri = getFunctionUriFor(selectInputFirstStep);
		setFeedbackFunctionIfExist(req, functionUri);
		feedbackFunctions.remove(functionUri);

		// Two sensors outside the differential modes measure the same parameter, so the second
		// source gets the same option. Example: ConstantPressure with analog inputs 1 and 2 sets
		// both sources, marks both functions FeedbackSensor, and leaves sensor 3 and both Pt100
		// functions to the deactivation loop.
		if (getSelectedNumberOfSensors() == 2
				&& !isConstantDiffPressureMode()
				&& !isConstantDiffTemperatureMode())
		{
			sourceUri = getSourceUriFor(selectInputSecondStep);
			req.setOption(sourceUri, selectedOption);

			functionUri = getFunctionUriFor(selectInputSecondStep);
			setFeedbackFunctionIfExist(req, functionUri);
			feedbackFunctions.remove(functionUri);
		}
		else if (getSelectedNumberOfSensors() == 2
				&& (isConstantDiffPressureMode() || isConstantDiffTemperatureMode()))
		{
			// Sensor 2 measures a different parameter in the diff modes
			setLdmoptionForSensor2(selectedOption);
			// Reads the value just computed, so setLdmoptionForSensor2 must run first in this
			// branch.
			sourceUri = getSourceUriFor(selectInputSecondStep);
			req.setOption(sourceUri, getLdmoptionForSensor2());

			functionUri = getFunctionUriFor(selectInputSecondStep);
			setFeedbackFunctionIfExist(req, functionUri);
			feedbackFunctions.remove(functionUri);
		}

		// Deactivate feedback on all inputs that were not selected
		for (LdmUri uri : feedbackFunctions)
		{
			// Only inputs currently set to FeedbackSensor are changed; others get no write.
			if (LdmUtils.hasValue(gc.getCurrentMeasurements(), uri, "FeedbackSensor"))
			{
				req.setOption(uri, LdmUtils.getOptionValueByName(gc.getCurrentMeasurements(), uri, "NotActive"));
			}
		}

		return req;
	}

	protected void setFeedbackFunctionIfExist(LdmRequestSet req, LdmUri functionUri)
	{
		// Skips the write when the function measure offers no FeedbackSensor option.
		LdmOptionValue ov = LdmUtils.getOptionValueByName(gc.getCurrentMeasurements(), functionUri, "FeedbackSensor");
		if (ov != null)
		{
			req.setOption(functionUri, ov);
		}
	}

	public void setUndoSnapshot(GeniDeviceState undo)
	{
		this.undoSnapshot = undo;
	}

	public GeniDeviceState getUndoSnapshot()
	{
		return undoSnapshot;
	}

	/** Whether a control mode has been chosen, so there may be something to undo. */
	public boolean hasPendingUndo()
	{
		// Depends only on the stored mode, not on whether an undo snapshot was stored.
		return controlMode != null;
	}

	public List<LdmOptionValue> filterOptionsForAnalogInput()
	{
		return createMeasuredParameterOptionsList();
	}
}

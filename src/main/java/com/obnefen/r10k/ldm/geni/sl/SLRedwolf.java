/*
 * Turns a pump's reference measures into a setpoint display model and turns a value chosen on that
 * display back into a pump request. update() reads the reference measures from LdmValues and
 * caches them in fields. It returns false when they are not ready; otherwise it picks one of three
 * cases (flow adapt, closed modes, or the rest) to set the display range, current value, target
 * value and step size. makeDisplayValue, getActualValue, prepareSetpointRequest and
 * getControlledMeasure read those cached fields and ranges, so update must run first. The static
 * isFirstLoadControlMode flag is shared by every instance.
 */
package com.obnefen.r10k.ldm.geni.sl;

import android.content.Context;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.gui.DisplayMeasurement;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmRequestSet;
import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValueGroup;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

public class SLRedwolf extends SetpointLogic {

	/**
	 * Feedback measure read only by getControlledMeasure in closed modes, where it is converted
	 * into refNorm's unit.
	 */
	private static final LdmUri SYS_FB = new LdmUriImpl("/Pump/sys_fb_16");
	/**
	 * pollKnownUris adds this list to the polled group, so these are the measures requested from
	 * the pump.
	 */
	protected static final LdmUri uris[] = {
		LdmUris.SYS_REF,
		LdmUris.REF_NORM,
		LdmUris.REF_ACT,
		LdmUris.REF_HAND,
		LdmUris.OPERATINGMODE,
		LdmUris.CONTROLMODE,
		LdmUris.Q_MAX_LIMIT,
		LdmUris.Q_MAX_GENERAL,
		LdmUris.F_LOWER,
		LdmUris.F_UPPER,
		LdmUris.F_MIN,
		LdmUris.F_MAX,
		LdmUris.R_MIN_ABS,
		LdmUris.R_MAX_ABS,
		LdmUris.REF_REM,
		LdmUris.REF_IR
	};
	
	/**
	 * Static, so every instance shares it. The first makeDisplayValue call while it is true
	 * returns the fresh measurement and clears it.
	 */
	public static boolean isFirstLoadControlMode = true;

	// The measurements are cached from update()
	protected LdmMeasure sysRef;
	protected LdmMeasure refAct;
	protected LdmMeasure refNorm;
	protected LdmMeasure refHand;
	protected LdmMeasure rangeMinimum;
	protected LdmMeasure rangeMaximum;
	protected LdmMeasure maxFlow;

	@Override // SetpointLogic.java
	public boolean update(LdmValues ldmValues) {

		super.update(ldmValues);
		sysRef = ldmValues.getMeasure(LdmUris.SYS_REF);
		refAct = ldmValues.getMeasure(LdmUris.REF_ACT);
		refNorm = ldmValues.getMeasure(LdmUris.REF_NORM);

		// The fields are already overwritten at this point, so a missing measure also leaves a
		// null for later getActualValue and makeDisplayValue calls.
		if ((refAct == null) || (sysRef == null) || (refNorm == null)) {
			return false; // not really ready for display
		}

		// A measure with a non-empty value but a unit that prints as "()" counts as not ready. The
		// same rule is repeated for refNorm and sysRef below.
		if (refAct != null && !refAct.getStringValue().equals("")) {
			if (refAct.getUnit().toString().trim().equalsIgnoreCase("()")) {
				return false;// not really ready for display
			}
		}
		if (refNorm != null && !refNorm.getStringValue().equals("")) {
			if (refNorm.getUnit().toString().trim().equalsIgnoreCase("()")) {
				return false;// not really ready for display
			}
		}
		if (sysRef != null && !sysRef.getStringValue().equals("")) {
			if (sysRef.getUnit().toString().trim().equalsIgnoreCase("()")) {
				return false;// not really ready for display
			}
		}

		// assume we need fine steps
		stepsMode = false;

		maxFlow = ldmValues.getMeasure(LdmUris.Q_MAX_LIMIT);
		LdmMeasure maxFlow_max = ldmValues
				.getMeasure(LdmUris.Q_MAX_LIMIT_UPPER);

		// In flow adapt the scale runs from 0 to the upper flow limit, and that limit is expressed
		// through getValueInOtherUnit against maxFlow.
		if (isFlowAdaptMode() && maxFlow != null && maxFlow_max != null) {
			displayCurVal = maxFlow.getScaledValue();
			displayMin = 0D; // since "max flow" is always displayed as 0..max
								// flow
			displayMax = getValueInOtherUnit(maxFlow_max, maxFlow);
			rangeMinFraction = 0; // annotation of controlled value is also 0..max
									// flow

			rangeMaxFraction = 1D;
			stepsMode = false;
		} else if (isAnyClosedMode()) {
			// system reference
			LdmUri uriRangeMinimum = LdmUris.R_MIN_ABS;
			LdmUri uriRangeMaximum = LdmUris.R_MAX_ABS;

			rangeMinimum = ldmValues.getMeasure(uriRangeMinimum);
			rangeMaximum = ldmValues.getMeasure(uriRangeMaximum);

			// Each fraction is the scaled value over its maximum scaled value, for example 20 of
			// 100 gives 0.2.
			LdmMeasure minMeas = ldmValues.getMeasure(uriRangeMinimum);
			LdmMeasure maxMeas = ldmValues.getMeasure(uriRangeMaximum);

			if (minMeas == null || maxMeas == null) {
				return false;// not really ready for display
			}
			rangeMinFraction = minMeas.getScaledValue()
					/ minMeas.getMaxScaledValue();
			rangeMaxFraction = maxMeas.getScaledValue()
					/ maxMeas.getMaxScaledValue();

			displayMin = getValueInOtherUnit(minMeas, refNorm);
			displayMax = getValueInOtherUnit(maxMeas, refNorm);

			// refAct is a percentage of the range: with displayMin 1, displayMax 6 and refAct 40,
			// the value is 1 + 0.4 * 5 = 3.
			displayCurVal = displayMin + // 0% is at least displayMin
			(refAct.getScaledValue() / 100)
					* (displayMax - displayMin);

		} else {
			refHand = ldmValues.getMeasure(LdmUris.REF_HAND);
			if (isHandMode() && refHand != null) {
				displayCurVal = refHand.getScaledValue();
			} else {
				displayCurVal = refAct.getScaledValue();
			}
			
			LdmMeasure minMeas = ldmValues.getMeasure(LdmUris.F_MIN);
			LdmMeasure maxMeas = ldmValues.getMeasure(LdmUris.F_MAX);
			LdmMeasure minR = ldmValues.getMeasure(LdmUris.R_MIN_ABS);
			LdmMeasure maxR = ldmValues.getMeasure(LdmUris.R_MAX_ABS);

			// When a measure is missing or has a "()" unit, displayMin or displayMax keeps
			// whatever value it held before this call. Math.rint rounds to the nearest whole
			// number, and halves go to the even neighbour.
			if (LdmUtils.isMGE_H(ldmValues)) {
				// Use Saver Min
				if (minR == null
						|| minR.getUnit().toString().trim()
								.equalsIgnoreCase("()")) {
				} else {
					displayMin = LdmUtils.getSaverFMin(ldmValues);
					displayMin = Math.rint(displayMin);
				}

				// Use Saver Max
				if (maxR == null
						|| maxR.getUnit().toString().trim()
								.equalsIgnoreCase("()")) {
				} else {
					displayMax = LdmUtils.getSaverFMax(ldmValues);
					displayMax = Math.rint(displayMax);
				}

			} else {
				// Use Fmin if Fmin is not empty
				if (minMeas == null
						|| minMeas.getUnit().toString().trim()
								.equalsIgnoreCase("()")) {
				} else {
					displayMin = LdmUtils.getFmin(ldmValues);
					displayMin = Math.rint(displayMin);
				}

				// Use Fmax if Fmax is not empty
				if (maxMeas == null
						|| maxMeas.getUnit().toString().trim()
								.equalsIgnoreCase("()")) {
				} else {
					displayMax = LdmUtils.getFMax(ldmValues);
					displayMax = Math.rint(displayMax);
				}

			}
			// The range is read as percent here, so displayMin 25 gives a fraction of 0.25.
			rangeMinFraction = displayMin / 100d;
			rangeMaxFraction = displayMax / 100d;
		}

		// The target is taken before clamping, so it keeps an out-of-range value. Outside flow
		// adapt, the Min and Max operating modes turn it into negative or positive infinity.
		targetValue = displayCurVal;
		if (!isFlowAdaptMode()) {
			if ("Min".equals(operatingMode)) {
				targetValue = Double.NEGATIVE_INFINITY;
			} else if ("Max".equals(operatingMode)) {
				targetValue = Double.POSITIVE_INFINITY;
			}
		}

		// Adjust limits
		if (displayCurVal > displayMax)
			displayCurVal = displayMax;
		if (displayCurVal < displayMin)
			displayCurVal = displayMin;

		// Compute step size based on digit after comma SHORTNAME
		fractionDigits = UnitConversion
				.getFractionDigitRule(sysRef.getUnit().getShortName());
		stepSize = 1.0D;
		for (int i = 0; i < fractionDigits; i++) {
			stepSize = stepSize / 10;
		}

		// Magna1 outside proportional pressure: mark the current value as not displayable
		if (LdmUtils.isMagna1(ldmValues) && !LdmUtils.isProportionalPressure(ldmValues)) {
			displayCurVal = -1.0;
			return true;
		}
		
		Log.d("SetpointLogic", "stepsMode=" + stepsMode + ", display_min="
				+ displayMin + ", display_max=" + displayMax + ", stepSize="
				+ stepSize + ", display_cur_val=" + displayCurVal
				+ ", fractionDigits=" + fractionDigits);
		return true;
	}

	// Prepare request for Pump
	@Override
	public LdmRequestSet PrepareRequestForPump(LdmValues values,
			double requestedValue) {
		// If Flow Adapt mode, do diff ref
		if (isFlowAdaptMode()) {
			// Flow adapt writes the requested value straight to the maximum flow limit, with no
			// percent conversion and no min or max command.
			LdmRequestSet request = new LdmRequestSet();
			request.setScaled(LdmUris.Q_MAX_LIMIT, requestedValue);
			return request;
		}
		// All other cases, Prepare SetpointRequest
		return prepareSetpointRequest(values, requestedValue);

	}

	@Override
	public DisplayMeasurement makeDisplayValue(double button_value) {
		String loadedUnit = "-";
		Log.d("SetpointLogic",
				"makeDisplayValue==" + button_value + " <" + isAutoAdaptMode()
						+ "> :: <" + isFlowAdaptMode() + "::" + maxFlow
						+ "> :: <" + isHandMode() + "::" + refHand + "> ::isFirstLoad>>" + isFirstLoadControlMode);
		DisplayMeasurement dm=null;
		// Only an exact -1 counts, which matches the marker set by update for Magna1 outside
		// proportional pressure.
		if(Double.compare(button_value, -1d)==0){
			return DisplayMeasurement.INVALID_DISPLAYMEASUREMENT;
		}
		
		// The measure is chosen in priority order. If none applies, dm stays null and loadedUnit
		// stays "-".
		if (isFlowAdaptMode() && maxFlow != null) {
			dm = maxFlow.getDisplayMeasurement(button_value);
			loadedUnit = maxFlow.getUnit().getShortName().trim();
		} else if (isHandMode() && refHand != null) {
			dm = refHand.getDisplayMeasurement(button_value);
			loadedUnit = refHand.getUnit().getShortName().trim();
		} else if (refNorm != null) {
			dm = refNorm.getDisplayMeasurement(button_value);
			loadedUnit = refNorm.getUnit().getShortName().trim();
		}
			
		// After the first call, a change of unit with a stored oldDM returns oldDM once and
		// records the new unit, so the next call with that unit returns the fresh measurement.
		if(isFirstLoadControlMode){
			isFirstLoadControlMode = false;
			return dm;
		}else{
			if(!oldUnit.equalsIgnoreCase(loadedUnit) && oldDM != null){
				isFirstLoadControlMode = false;
				oldUnit = loadedUnit;
				return oldDM;
			}else{
				isFirstLoadControlMode = false;
				return dm;
			}
		}
	}
	/**
	 * Per-instance state that makeDisplayValue compares against the unit of each new measurement.
	 */
	DisplayMeasurement oldDM=null;
	String oldUnit = "";
	@Override
	// In hand mode the hand reference is shown, otherwise the system reference
	public DisplayMeasurement getActualValue(Context context) {
		if (isHandMode() && refHand != null) {
			return refHand.getDisplayMeasurement();
		} else if (sysRef != null) {
			return sysRef.getDisplayMeasurement();
		} else {
			return null;
		}
		
	}

	@Override
	protected LdmRequestSet prepareSetpointRequest(LdmValues values,
			double requestedValue) {

		LdmRequestSet request = new LdmRequestSet();

		LdmUri currentRefUri = LdmUris.getCurrentRef(values);

		// The max check runs before the min check, so a value meeting both conditions sends
		// CMD_MAX. Either command is returned alone, without a setpoint.
		if ((isConstantFlowMode() && requestedValue >= displayMax)
				|| (requestedValue >= overshootTopValue)) {
			// Send max-command to pump
			request.sendCommand(LdmUris.CMD_MAX);
			return request;

		}

		if ((isConstantFlowMode() && requestedValue <= displayMin)
				|| (requestedValue <= overshootBottomValue)) {
			// Send min-command to pump
			request.sendCommand(LdmUris.CMD_MIN);
			return request;

		}

		// If in MIN or MAX mode, issue a start as well
		LdmMeasure measureOperatingMode = values
				.getMeasure(LdmUris.OPERATINGMODE);
		// In Min or Max operating mode the same request also carries CMD_START, ahead of the
		// setpoint added below.
		if (measureOperatingMode != null
				&& measureOperatingMode.getLdmOptionValue() != null) {
			String opMode = measureOperatingMode.getLdmOptionValue().getName();
			if ("Min".equals(opMode)
					|| "Max".equals(opMode)) {
				request.sendCommand(LdmUris.CMD_START);
			}
		}

		// Compute relative setpoint in ranged controllers.

		if (isAnyClosedMode()) { // this is the right name for auto/auto adapt
			// It is a ranged-controller, send relative setpoint
			if (isMagna()) {
				// a value rounded off based on display in Setpoint layout
				double displayRoundOffValuefromDisplayLayout = 0.0d;
				
				double tempValue = requestedValue;
				
				// The double negation means rounding to a single fraction digit happens only
				// outside constant temperature and strictly inside the display range; otherwise
				// the raw value is kept.
				if(! (!isConstantTemperatureMode() 
						&& requestedValue> displayMin
						&& requestedValue < displayMax)){
					tempValue = requestedValue;
				} else{
					tempValue = UnitConversion.getSingleFractionRoundedValue(requestedValue);
				}
				
				
				displayRoundOffValuefromDisplayLayout = getMaxMinValue(tempValue);
				
				// The value becomes a percent of the display range: with displayMin 0.5,
				// displayMax 10 and a value of 5.25, this gives 50.
				double percentValue = (tempValue - displayMin)
				/ (displayMax - displayMin) * 100.0;
				
				double fractionRoundedValue  = tempValue;
				
				if(!isConstantTemperatureMode()){
					fractionRoundedValue = UnitConversion.getRoundedValue(values, percentValue,fractionDigits,displayMin,displayMax,tempValue,displayRoundOffValuefromDisplayLayout);
				}else {
					fractionRoundedValue = percentValue;
				}
				
				// Constant temperature sends the plain percent; other modes send the value from
				// UnitConversion.getRoundedValue.
				request.setScaled(currentRefUri, (!isConstantTemperatureMode()) ? fractionRoundedValue : percentValue);
				
			} else {
				// Non-Magna ranged controllers get the unrounded percent, worked out the same way
				// as the Magna branch.
				double percentValue = (requestedValue - displayMin)
						/ (displayMax - displayMin) * 100.0;
				Log.d("SetpointLogic", "Send as percent of range: "
						+ percentValue);
				request.setScaled(currentRefUri, percentValue);
			}
		} else {
			Log.d("SetpointLogic", "Send as percent absolute: "
					+ requestedValue);
			// Outside the closed modes the display value is already the reference, so it is sent
			// unchanged.
			request.setScaled(currentRefUri, requestedValue);
		}

		return request;

	}

	@Override
	public void pollKnownUris(LdmValues values, LdmValueGroup uri) {
		// The values argument is not used; the same fixed list is added on every call.
		uri.addChildren(uris);
	}

	@Override
	public Double getControlledMeasure(LdmValues mValues) {
		// Depends on update having set refNorm. If the feedback is missing or its unit cannot be
		// converted, the superclass result is returned.
		if (isAnyClosedMode()) {
			LdmMeasure sysFb = mValues.getMeasure(SYS_FB);

			if (sysFb != null) {
				Double sysFBinRefNorm = UnitConversion.convertValue(sysFb
						.getUnit(), refNorm.getUnit().getShortName(), sysFb
						.getScaledValue());
				if (sysFBinRefNorm != null) {
					return sysFBinRefNorm;
				}
			}
		}
		return super.getControlledMeasure(mValues);
	}
}

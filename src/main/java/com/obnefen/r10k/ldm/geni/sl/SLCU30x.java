/*
 * Turns a device's reference and limit values into the data for a setpoint control, and turns a
 * chosen value back into a device request. update reads a values snapshot and sets the display
 * range, unit, step, digits, current value and target. In closed modes these come from the
 * constant-head limits; in open loop they come from frequency limits. prepareSetpointRequest and
 * the actual-value getters read the fields that update leaves behind, so update must run first.
 * The device's family and type bytes decide whether REF_ACT or SYS_REF drives the display.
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
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;
import com.obnefen.r10k.ldm.impl.UnitConversion;

public class SLCU30x extends SetpointLogic {

	/**
	 * Gives the lower display bound in open loop and is also among the polled URIs.
	 */
	private static final LdmUriImpl F_SURVIVE_MIN = new LdmUriImpl("/cu300/f_survive_min");
	protected LdmMeasure sysRef;
	protected LdmMeasure refAct;
	/**
	 * pollKnownUris adds these URIs to the value group, but only the ones present in the latest
	 * values.
	 */
	protected final static LdmUri[] uris = new LdmUri[] {
			LdmUris.SYS_REF,
			LdmUris.REF_ACT,
			LdmUris.OPERATINGMODE,
			LdmUris.CONTROLMODE, 
			LdmUris.H_CONST_REF_MIN,
			LdmUris.H_CONST_REF_MAX,
			LdmUris.F_LOWER,
			LdmUris.F_UPPER,
			LdmUris.F_MIN,
			LdmUris.F_MAX, 
			LdmUris.REF_REM, 
			LdmUris.REF_IR,
			F_SURVIVE_MIN 
	};
	
	/**
	 * Closed-mode limit measures kept from the last update.
	 */
	protected LdmMeasure rangeMinimum;
	protected LdmMeasure rangeMaximum;
	
	@Override
	public boolean update(LdmValues values) {
		// The base update runs first; when SYS_REF is missing, update then returns false before
		// changing any display field here.
		super.update(values);
		refAct = values.getMeasure(LdmUris.REF_ACT); 
		sysRef = values.getMeasure(LdmUris.SYS_REF); 
		if (sysRef == null) {
			Log.d("SetpointLogic", "update: No data to work with");
			return false;			
		}
		
		// The current value prefers REF_ACT and falls back to SYS_REF.
		if (refAct != null) {
			displayCurVal = refAct.getScaledValue(); 
		} else {
			displayCurVal = sysRef.getScaledValue(); 
		}
		LdmMeasure refMax;
		LdmMeasure refMin;
		
		if (isAnyClosedMode()) {
			GeniDevice geniDevice = (GeniDevice) device;
			// Masking with 0xFF reads the byte as unsigned, 0 to 255.
			int familyType = geniDevice.getUnit_familiy()&0xFF;
			int type = geniDevice.getUnit_type()&0xFF;
			// Only family 6 with type 1 and a present REF_ACT takes its unit from REF_ACT; every
			// other case uses SYS_REF.
			if (familyType == 6) {
				if (type == 1 && refAct != null) {
					displayUnit = refAct.getUnit();
				}
				else {
					if (sysRef != null) {
						displayUnit = sysRef.getUnit();
					}
				}
			} else {
				if (sysRef != null) {
					displayUnit = sysRef.getUnit();
				}
			}
			if (displayUnit != null) {
				Log.d("SLCU30x", "Display Unit:"+displayUnit);
			}
			
			if (LdmUtils.isTrue(values, LdmUris.CU301_USING_PSI)) {
				// Unit set to PSI
				fractionDigits = -1;
				stepSize = 0.6895;
			}
			else {
				fractionDigits = 1;
				stepSize = 0.1;
			}

			LdmUri hConstRefMin = LdmUris.H_CONST_REF_MIN;
			LdmUri hConstRefMax = LdmUris.H_CONST_REF_MAX;
			refMin = values.getMeasure(hConstRefMin);
			refMax = values.getMeasure(hConstRefMax);
			// Each fraction is a limit over its own maximum scaled value, e.g. 2.0 over 10.0 gives
			// 0.2.
			rangeMinFraction = refMin.getScaledValue() / refMin.getMaxScaledValue();
			rangeMaxFraction = refMax.getScaledValue() / refMax.getMaxScaledValue();
	
			rangeMinimum = refMin;
			rangeMaximum = refMax;
			// The limits are converted into the unit of the measure that also supplies the current
			// value, so min, max and current share one unit.
			if (familyType == 6) {
				if (type == 1 && refAct != null) {
					displayMin = getValueInOtherUnit(refMin, refAct);
					displayMax = getValueInOtherUnit(refMax, refAct);
					displayCurVal = refAct.getScaledValue();
				}
				else {
					displayMin = getValueInOtherUnit(refMin, sysRef);
					displayMax = getValueInOtherUnit(refMax, sysRef);
					displayCurVal = sysRef.getScaledValue();					
				}
			} else {
				displayMin = getValueInOtherUnit(refMin, sysRef);
				displayMax = getValueInOtherUnit(refMax, sysRef);
				displayCurVal = sysRef.getScaledValue();
			}
		} else {		
			// Any exception here is logged, and fields set before the failing step keep their new
			// values.
			try {
				// Open loop mode
				LdmMeasure fMaxMeasure = values.getMeasure(LdmUris.F_MAX);
	
				// Set the pref unit
				displayUnit = fMaxMeasure.getUnit();
				fractionDigits = -2;
				LdmMeasure fSurviveMin = values.getMeasure(F_SURVIVE_MIN);
				displayMin = fSurviveMin.getScaledValue();
				displayMax = fMaxMeasure.getScaledValue();
				LdmMeasure fUpper = values.getMeasure(LdmUris.F_UPPER);
				if (fUpper != null) {
					// Range fractions relative to F_UPPER
					double upper = fUpper.getScaledValue();
					// For example, a survive minimum of 25 and a maximum of 50 with F_UPPER at 50
					// give fractions 0.5 and 1.0.
					rangeMinFraction = fSurviveMin.getScaledValue() / upper;
					rangeMaxFraction = fMaxMeasure.getScaledValue() / upper;
				} else {
					rangeMinFraction = 0.0;
					rangeMaxFraction = 1.0;					
				}
				stepSize = 0.1;
			} catch (Exception ex) {
				Log.d("SetpointLogic", ex.getMessage());
			}
		}
		
		// The current value is clamped into the range, so 12 in a range of 2 to 10 becomes 10.
		if (displayCurVal > displayMax) {
			displayCurVal = displayMax;
		}
		if (displayCurVal < displayMin) {
			displayCurVal = displayMin;
		}
		
		// Outside flow-adapt mode, Min or Max operating mode moves the target to an infinite end,
		// past the range.
		targetValue = displayCurVal;
		if (!isFlowAdaptMode()) {
			if ("Min".equals(operatingMode)) {
				// overshoot as bottom of range
				targetValue = Double.NEGATIVE_INFINITY;
			} else if ("Max".equals(operatingMode)) {
				// overshoot as top of range
				targetValue = Double.POSITIVE_INFINITY;
			}
		}
		Log.d("SetpointLogic", "stepsMode=" + stepsMode + ", display_min="
				+ displayMin + ", display_max=" + displayMax
				+ ", stepSize=" + stepSize + ", display_cur_val="
				+ displayCurVal + ", fractionDigits="
				+ fractionDigits);
		return true;
	}
	
	@Override
	protected LdmRequestSet prepareSetpointRequest(LdmValues values, double newValue) {
		LdmRequestSet command = new LdmRequestSet();
		
		LdmUri curRef = LdmUris.getCurrentRef(values);

		// A value at or beyond an overshoot bound sends only the max or min command, with no
		// setpoint.
		if (newValue >= overshootTopValue) {
			command.sendCommand(LdmUris.CMD_MAX);
			return command;
		} else if (newValue <= overshootBottomValue) {
			command.sendCommand(LdmUris.CMD_MIN);
			return command;
		} else {
			LdmMeasure om = values.getMeasure(LdmUris.OPERATINGMODE);
			// Only send start command if came from an override state
			if (om != null && om.getLdmOptionValue() != null) {
				String val = om.getLdmOptionValue().getName();
				if ("Min".equals(val) || "Max".equals(val)) {
					command.sendCommand(LdmUris.CMD_START);
				}
			}
			
			if (isAnyClosedMode()) {
				LdmMeasure measurement = values.getMeasureOrNoData(curRef);
				String unit = measurement.getUnit().getShortName();
				// With a real unit the display value is sent as it is; with percent or an empty
				// unit it is mapped onto the range, so 6 in 2 to 10 gives (6-2)/(10-2)*100 = 50.
				if (!"%".equals(unit) && !"".equals(unit)) {
					Log.d("SetpointLogic", "Send as: " + newValue+unit);
					command.setScaled(curRef, newValue);
				} else {
					// Percent. We set as newValue as a percent between min and max
					double percent = ((newValue-displayMin) / (displayMax - displayMin) * 100.0);
					Log.d("SetpointLogic", "Send as percent: " + percent);
					command.setScaled(curRef, percent);
				}
			} else {
				// Set to OL-value
				LdmMeasure ref = refAct != null ? refAct : sysRef;
				// Open loop sends a percentage of the reference's maximum, so 30 with a maximum of
				// 60 gives 50; the reference is the one stored by the last update.
				double val = (100d * newValue / ref.getMaxScaledValue());
				Log.d("SetpointLogic", "Send as OL-percent: " + val);
				command.setScaled(curRef, val);
			}
			return command;
		}
	}
	
	@Override
	public void pollKnownUris(LdmValues latest, LdmValueGroup root) {
		// The order of the array is kept.
		for (LdmUri uri : SLCU30x.uris) {
			if (latest.containsKey(uri)) {
				root.addChild(uri);
			}
		}
	}

	@Override
	public DisplayMeasurement makeDisplayValue(double value) {
		// The display unit chosen by the last update is passed to the conversion.
		return UnitConversion.makeDisplayMeasurementUsingPreferredUnit(device, displayUnit, value, 0, unitFamily);
	}

	@Override
	public DisplayMeasurement getActualValue(Context context) {
		// Depending on path we display differently
		GeniDevice geniDevice = (GeniDevice) device;
		int familyType = geniDevice.getUnit_familiy()&0xFF;
		int type = geniDevice.getUnit_type()&0xFF;
		// Family 6 with type 1 reads REF_ACT; all other devices read SYS_REF.
		if (familyType == 6) {
			if (type == 1) {
				return getActualValueForCU300();
			}
			else {
				return getActualValueForCU301();
			}
		} else {
			return getActualValueForCU301();
		}		
	}
	
	/**
	 * With no REF_ACT this returns NONE; otherwise closed modes use the display measurement's
	 * scaled value and open loop uses the plain scaled value, clamped to the last range.
	 */
	protected DisplayMeasurement getActualValueForCU300() {
		if (refAct != null) {
			double value = 0.0;
			if (isAnyClosedMode()) {
				value = refAct.getDisplayMeasurement().scaledValue;
			} else {
				value = refAct.getScaledValue();
			}
			if (value > displayMax) {
				value = displayMax;
			}
			else if (value < displayMin) {
				value = displayMin;
			}
			return getDisplayValue(value);
		} else {
			return DisplayMeasurement.NONE_DISPLAYMEASUREMENT;
		}
	}

	/**
	 * Works like the REF_ACT variant but reads SYS_REF.
	 */
	protected DisplayMeasurement getActualValueForCU301() {
		if (sysRef != null) {
			double value = 0.0;
			if (isAnyClosedMode()) {
				value = sysRef.getDisplayMeasurement().scaledValue;
			} else {
				value = sysRef.getScaledValue();
			}
			if (value > displayMax) {
				value = displayMax;
			}
			else if (value < displayMin) {
				value = displayMin;
			}
			return getDisplayValue(value);
		} else {
			return DisplayMeasurement.NONE_DISPLAYMEASUREMENT;
		}
	}
}

/*
 * Works out the setpoint slider's range, step size and current position from the device
 * measurements, and turns a slider value back into a setpoint request. update first picks the
 * reference measure and display unit. It then takes the range from one of three sources: the flow
 * limit in flow-adapt mode, the min/max URIs for proportional or constant pressure, or else the
 * frequency limits or the step count. The results are stored in fields that
 * prepareSetpointRequest, makeDisplayValue and getActualValue later read, so these give meaningful
 * results only after update has returned true.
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
import com.obnefen.r10k.ldm.impl.UnitConversion;

// --------------------------------------------------------------------------------------------------------------------
// Note! Before using this class its update method must be called!
// --------------------------------------------------------------------------------------------------------------------

public class SLDefaultImplementation extends SetpointLogic {
	/**
	 * URIs that pollKnownUris copies into the target group, in this order, when the measurement
	 * set holds them.
	 */
	protected static final LdmUri[] uris = {
			LdmUris.SYS_REF,
			LdmUris.REF_ACT,
			LdmUris.MIXIT_COOLING_LOCAL_SET_POINT,
			LdmUris.REF_LOC,
			LdmUris.OPERATINGMODE,
			LdmUris.CONTROLMODE,
			LdmUris.REF_STEPS,
			LdmUris.Sensor1Minimum,
			LdmUris.Sensor1Maximum,
			LdmUris.H_CONST_REF_MIN,
			LdmUris.H_CONST_REF_MAX,
			LdmUris.H_PROP_REF_MIN,
			LdmUris.H_PROP_REF_MAX,
			LdmUris.H_MAX_UPE,
			LdmUris.H_MAX_PROP_MGE,
			LdmUris.F_LOWER,
			LdmUris.F_UPPER,
			LdmUris.F_MIN,
			LdmUris.F_MAX,
			LdmUris.REF_REM,
			LdmUris.REF_IR,
			LdmUris.MIXIT_SETPOINT_PARENT
	};

	/**
	 * The measure that seeds the slider: the local reference if present, otherwise the actual
	 * reference, otherwise the URI that LdmUris.getCurrentRef picks.
	 */
	protected LdmMeasure curValMeasure;
	protected LdmMeasure sysRef;
	protected LdmMeasure refAct;
	protected LdmMeasure refLoc;
	protected LdmMeasure pumpH;
	/**
	 * These start as the sensor range. In pressure modes without a complete sensor range they are
	 * replaced by the min/max limit measures, and they are later used to convert the current value
	 * into the display unit.
	 */
	protected LdmMeasure rangeMinimum;
	protected LdmMeasure rangeMaximum;

	@Override
	public boolean update(LdmValues measurements) {
		// The base update runs before this class calls its mode checks or reads the measurements
		// field through getLdmMeasureBasedOnProduct.
		super.update(measurements);

		refAct = getLdmMeasureBasedOnProduct(LdmUris.REF_ACT);
		sysRef = measurements.getMeasure(LdmUris.SYS_REF);
		refLoc = getLdmMeasureBasedOnProduct(LdmUris.REF_LOC);
		pumpH = measurements.getMeasure(LdmUris.PUMP_H);

		if ((curValMeasure = refLoc) == null)     {
			curValMeasure = refAct;
		}

		if (curValMeasure == null) {
			curValMeasure = measurements.getMeasure(LdmUris.getCurrentRef(measurements));
		}

		// On false the range fields keep whatever they held before, so callers must not rely on
		// them.
		if (curValMeasure == null || (sysRef == null && refLoc == null)) {
			Log.d("SetpointLogic", "update: No data to work with");
			return false;
		}


		if (isAnyClosedMode() && sysRef != null) {
			displayUnit = sysRef.getUnit();
			fractionDigits = UnitConversion.getFractionDigitRule(sysRef.getUnit().getShortName());
		} else {
			displayUnit = curValMeasure.getUnit();
			fractionDigits = UnitConversion.getFractionDigitRule(curValMeasure.getUnit().getShortName());
		}

		LdmMeasure stepsMeasure = measurements.getMeasure(LdmUris.REF_STEPS);
		// A missing REF_STEPS is treated as 254, so step mode only applies to counts from 1 to
		// 253.
		stepsMax = stepsMeasure != null ? (int)stepsMeasure.getScaledValue() : 254;

		stepsMode = stepsMax > 0 && stepsMax < 254;

		double cur_val = curValMeasure.getScaledValue();

		rangeMinimum = measurements.getMeasure(LdmUris.Sensor1Minimum);
		rangeMaximum = measurements.getMeasure(LdmUris.Sensor1Maximum);

		LdmUri minUri = null, maxUri = null, mxgeUri = null;
		// A Mixit unit in constant-pressure or closed-loop mode gets no min/max URIs, so it falls
		// through to the frequency/steps branch further down.
		if (isProportionalPressureMode()) {
			minUri = LdmUris.H_PROP_REF_MIN;
			maxUri = LdmUris.H_PROP_REF_MAX;
			mxgeUri = LdmUris.H_MAX_PROP_MGE;
		} else if (isConstantPressureOrClosedLoop() && !LdmUtils.isMixit(measurements)) {
			minUri = LdmUris.H_CONST_REF_MIN;
			maxUri = LdmUris.H_CONST_REF_MAX;
			mxgeUri = LdmUris.H_MAX_UPE;
		}

		LdmMeasure q = measurements.getMeasure(LdmUris.Q_MAX_LIMIT);
		// Flow-adapt mode spans the flow limit's full scale and always uses continuous steps.
		if (isFlowAdaptMode() && q != null) {
			displayCurVal = q.getScaledValue();
			displayMin = q.getMinScaledValue();
			displayMax = q.getMaxScaledValue();
			rangeMinFraction = 0.0d;
			rangeMaxFraction = 1.0d;

			stepsMode = false;
			stepSize = 0.1d;
		}
		else if (minUri != null && maxUri != null) {
			LdmMeasure min = measurements.getMeasure(minUri);
			LdmMeasure max = measurements.getMeasure(maxUri);

			// Both limits are needed, because the fractions and display range are derived from
			// them.
			if (min == null || max == null) {
				Log.d("SetpointLogic", "Trying to use closedloop without min/max");
				return false;
			}

			// Each limit becomes a fraction of its own full scale. For example, a min of 20 on a
			// scale whose max is 100 gives 0.2.
			rangeMinFraction = min.getScaledValue() / min.getMaxScaledValue();
			rangeMaxFraction = max.getScaledValue() / max.getMaxScaledValue();

			String ldm_unit = min.getUnit().getShortName();

			if ("%".equals(ldm_unit)) {
				if (rangeMinimum != null && rangeMaximum != null) {
					// Map the percentages onto the sensor range
					double a = rangeMinimum.getScaledValue();
					double b = rangeMaximum.getScaledValue();

					double range = b - a;
					displayMin = a + rangeMinFraction * range;
					displayMax = a + rangeMaxFraction * range;

					LdmMeasure sensorUnit = measurements.getMeasure(LdmUris.Sensor1Unit);
					if (sensorUnit != null && sensorUnit.getLdmOptionValue() != null) {
						String rma_str = sensorUnit.getLdmOptionValue().getName();
						displayUnit = UnitConversion.sensorUnit2LdmUnit(rma_str);
						fractionDigits = UnitConversion.getFractionDigitRule(displayUnit.getShortName());
					}
				} else {
					// With no sensor range, the percent fractions are applied to the maximum pump
					// value when it is known.
					rangeMinimum = min;
					rangeMaximum = max;

					LdmMeasure mxge = measurements.getMeasure(mxgeUri);
					if (mxge != null) {
						displayMin = mxge.getScaledValue() * rangeMinFraction;
						displayMax = mxge.getScaledValue() * rangeMaxFraction;
					} else {
						displayMin = min.getScaledValue();
						displayMax = max.getScaledValue();
					}
				}
			} else {
				// With absolute units, the limits are shown as they are, and the fractions are
				// recomputed against the maximum pump value when it is known.
				rangeMinimum = min;
				rangeMaximum = max;

				displayMin = min.getScaledValue();
				displayMax = max.getScaledValue();

				LdmMeasure mxge = measurements.getMeasure(mxgeUri);
				if (mxge != null) {
					rangeMinFraction = displayMin / mxge.getScaledValue();
					rangeMaxFraction = displayMax / mxge.getScaledValue();
				}
			}

			String cur_val_unit = curValMeasure.getUnit().getShortName();

			// A percent reference is placed onto the display range. For example, 50 % of 1 to 9
			// gives 5.
			if ("%".equals(cur_val_unit)) {
				double a = displayMin;
				double b = displayMax;
				double range = b - a;

				displayCurVal = a + range * cur_val / 100.0d;
			} else if (rangeMaximum != null) {
				displayCurVal = getValueInOtherUnit(curValMeasure, rangeMaximum);
			} else {
				displayCurVal = curValMeasure.getScaledValue();
			}

			// In continuous mode, the step is 10 to the power of minus the fraction digits, capped
			// at two digits. For example, 3 digits gives 0.01. With 0 to 10 and 11 steps, step
			// mode gives 1.0.
			if (!stepsMode || stepsMax <= 1) {
				int someFractionsRule;
				if (this.sysRef != null) {
					String sysRefUnit = sysRef.getUnit().getShortName();
					if (("".equals(sysRefUnit) || "%".equals(sysRefUnit)) && rangeMaximum != null) {
						someFractionsRule = rangeMaximum.getDisplayMeasurement().getMaximumFractionDigits();
					} else {
						someFractionsRule = sysRef.getDisplayMeasurement().getMaximumFractionDigits();
					}
				} else {
					someFractionsRule = this.pumpH != null ? pumpH.getDisplayMeasurement().getMaximumFractionDigits() : 0;
				}

				stepSize = 1;
				int fracDigits = someFractionsRule > 2 ? 2 : someFractionsRule;
				while (fracDigits-- > 0) {
					stepSize /= 10;
				}
			} else {
				stepSize = (displayMax - displayMin) / (stepsMax - 1);
			}
		} else {
			// Without pressure limits, the range comes from the rounded frequency limits, and the
			// fractions are taken against 100.
			displayCurVal = cur_val;
			if (!stepsMode) {
				displayMin = Math.rint(LdmUtils.getFmin(measurements));
				displayMax = Math.rint(LdmUtils.getFMax(measurements));

				stepSize = 1.0d;
				rangeMinFraction = displayMin / 100.0d;
				rangeMaxFraction = displayMax / 100.0d;
			} else {
				// In step mode the slider counts whole steps from 1 to stepsMax.
				displayMin = 1;
				displayMax = stepsMax;

				rangeMinFraction = displayMin / displayMax;
				rangeMaxFraction = 1;

				String ldmUnit = curValMeasure.getUnit().getShortName();
				if ("%".equals(ldmUnit)) {
					double a = displayMin;
					double b = displayMax;
					double range = b - a;

					displayCurVal = a + range * cur_val / 100.0d;
				}

				stepSize = 1;
			}
		}

		// targetValue is the value the unit should be driven to. In Min/Max operating mode it is pushed
		// to an infinite value so the slider ends up at the respective end.

		targetValue = displayCurVal;
		// In Min and Max modes the target is pushed to infinity. This is set before the clamp
		// below, so it is not limited to the display range.
		if (!isFlowAdaptMode()) {
			if ("Min".equals(operatingMode)) {
				targetValue = Double.NEGATIVE_INFINITY;
			} else if ("Max".equals(operatingMode)) {
				targetValue = Double.POSITIVE_INFINITY;
			}
		}


		// Lock within the correct range.
		if (displayCurVal > displayMax) {
			displayCurVal = displayMax;
		}
		if (displayCurVal < displayMin) {
			displayCurVal = displayMin;
		}

		// insisting on getting positions that directly maps
		if (stepsMode) {
			// The value is snapped to the nearest step. For example, with min 1, step 0.8 and
			// value 2.0, round(1.25) = 1 gives 1.8.
			displayCurVal = displayMin + stepSize*Math.round((displayCurVal - displayMin) / stepSize);
		}

		// Continuous mode always ends with a step of 10 to the power of minus fractionDigits,
		// replacing the step chosen above. For example, 1 digit gives 0.1.
		if (!stepsMode)     {
			stepSize = 1;
			for (int i = 0; i < fractionDigits; i++) {
				stepSize /= 10;
			}
		}

		Log.d("SetpointLogic", "stepsMode=" + stepsMode
			+ ", display_min=" + displayMin + ", display_max=" + displayMax
			+ ", stepSize=" + stepSize
			+ ", display_cur_val=" + displayCurVal
			+ ", fractionDigits=" + fractionDigits
			+ ", displayUnit=" + displayUnit.getShortName());

		return true;
	}

	protected LdmMeasure getLdmMeasureBasedOnProduct(LdmUri refUri) {
		// For a Mixit unit, refUri is ignored and the application type picks the measure instead.
		if (LdmUtils.isMixit(measurements)) {
			return getLdmMeasureBasedOnAppType();
		}
		return measurements.getMeasure(refUri);
	}

	protected LdmMeasure getLdmMeasureBasedOnAppType() {
		LdmMeasure measure;
		// Heating, or turn-on heating, uses the actual reference; any other type uses the cooling
		// local setpoint.
		if (isAppTypeHeating() || isTurnOnHeating()) {
			measure = measurements.getMeasure(LdmUris.REF_ACT);
		} else {
			measure = measurements.getMeasure(LdmUris.MIXIT_COOLING_LOCAL_SET_POINT);
		}
		return measure;
	}

	/**
	 * Builds the request that sends the given display value as the new setpoint.
	 *
	 * @param displayValue the value to get ready for sending to the unit
	 * @return the LDM Request set
	 */
	@Override
	protected LdmRequestSet prepareSetpointRequest(LdmValues measurements, double displayValue) {
		LdmRequestSet request = new LdmRequestSet();

		// if the reason for calling setpoint is to select a min or max value; Then send either min or max
		if (displayValue >= overshootTopValue) {
			// Only the command is sent; no setpoint value goes with it.
			request.sendCommand(LdmUris.CMD_MAX);
			return request;
		}

		if (displayValue <= overshootBottomValue) {
			request.sendCommand(LdmUris.CMD_MIN);
			return request;
		}

		LdmMeasure operatingMode = measurements.getMeasure(LdmUris.OPERATINGMODE);
		// In Min, Max or Normal operating mode, a start command is queued ahead of the setpoint in
		// the same request.
		if (operatingMode != null && operatingMode.getLdmOptionValue() != null) {
			String val = operatingMode.getLdmOptionValue().getName();
			if ("Min".equals(val) || "Max".equals(val) || "Normal".equals(val)) {
				request.sendCommand(LdmUris.CMD_START);
			}
		}

		// This is the slider position as a fraction of the display range computed by update.
		double fraction = (displayValue - displayMin) / (displayMax - displayMin);
		LdmUri sysRefSet = LdmUris.getCurrentRef(measurements);
		if (stepsMode) {
			// The fraction is mapped back onto steps 1 to stepsMax. For example, with 11 steps a
			// fraction of 0.5 gives 6, sent as raw bits.
			double setVal = 1 + (stepsMax - 1) * fraction;
			Log.d("SetpointLogic", "value=" + displayValue + ", fraction=" + fraction + ", setVal=" + setVal + " sent as raw");
			request.setRawBits(sysRefSet, Math.round(setVal));
		} else {
			if (isAnyClosedMode()) {
				LdmMeasure measure = measurements.getMeasure(sysRefSet);
				if (measure != null) {
					String unit = measure.getUnit().getShortName();
					// A percent or unitless reference gets the slider fraction as a percent. For
					// example, 5 on a range of 1 to 9 gives 50.
					if ("%".equals(unit) || "".equals(unit)) {
						double percent = fraction*100;
						Log.d("SetpointLogic", "Send as percent: " + percent);
						request.setScaled(sysRefSet, percent);
					} else {
						Log.d("SetpointLogic", "Send as: " + displayValue + unit);
						request.setScaled(sysRefSet, displayValue);
					}
				} else {
					// Nothing from the monitor from which to derive the intended meaning of the set value
					double percent = fraction*100;
					Log.d("SetpointLogic", "Send as  percent: " + percent);
					request.setScaled(sysRefSet, percent);
				}
			} else {
				// Outside closed loop the display value is sent unchanged.
				Log.d("SetpointLogic", "Send  as percent: " + displayValue);
				request.setScaled(sysRefSet, displayValue);
			}
		}

		return request;
	}

	@Override
	public void pollKnownUris(LdmValues measurement, LdmValueGroup target) {
		// Only URIs that the measurement set holds are added, so the target may get fewer than all
		// of them.
		for (LdmUri uri : uris) {
			if (measurement.containsKey(uri)) {
				target.addChild(uri);
			}
		}
	}

	@Override
	public DisplayMeasurement makeDisplayValue(double value) {
		// Closed modes format the value in the display unit chosen by update; other modes use the
		// actual reference's own formatting when it is present.
		if (isAnyClosedMode()) {
			return UnitConversion.makeDisplayMeasurementUsingPreferredUnit(device, displayUnit, value, 0, unitFamily);
		} else {
			if (refAct != null) {
				return refAct.getDisplayMeasurement(value);
			} else {
				return new DisplayMeasurement("", value);
			}
		}
	}

	@Override
	public DisplayMeasurement getActualValue(Context context) {
		if (sysRef != null) {
			double value;

			// The value is converted only when the range maximum carries a real unit; percent or
			// unitless ranges show the raw scaled value.
			if (isAnyClosedMode() && rangeMaximum != null && !isUnit(rangeMaximum, "%") && !isUnit(rangeMaximum, "")) {
				if (isUnit(sysRef, "%")) {
					double cur_val = sysRef.getScaledValue();
					double a = displayMin;
					double b = displayMax;
					double range = b - a;

					value = a + range * cur_val / 100.0d;
				} else {
					value = getValueInOtherUnit(sysRef, rangeMaximum);
				}
			} else {
				value = sysRef.getScaledValue();
			}

			// The value is clamped to the range computed by the last update, so a reference
			// outside it sits at the nearer end.
			if (value > displayMax) {
				value = displayMax;
			} else if (value < displayMin) {
				value = displayMin;
			}

			return getDisplayValue(value);
		}
		// Without a system reference there is no actual value to show.
		return DisplayMeasurement.NONE_DISPLAYMEASUREMENT;
	}
}

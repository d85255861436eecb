/*
 * Reads device measurements from an LdmValues snapshot to classify the connected product by unit
 * family and unit type, test control and operating modes, derive frequency limits, and format
 * alarm times, power-on times and MAC addresses. Most methods look up a measure by LdmUri through
 * getMeasure and treat an unmapped (null) measure as false or as a fixed default, usually
 * comparing the scaled value after truncation to int. The alarm-time helpers form a chain:
 * calculateAlarmTimeText calls getTimeString, which uses getWhenDate for Unix timestamps or
 * getMinutesAgo plus formatAlarmTimeText for elapsed counters. The methods taking a GuiContext
 * read its current measurements again on every call. The only shared state is the static lookup
 * tables, which drive sensor-source, sensor-unit and unit-sorting decisions.
 */
package com.obnefen.r10k.ldm;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.soldarel.go.R;
import com.obnefen.appanalytics.Logger;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.AlarmLCLCDLogEntryWidget;
import com.obnefen.r10k.gui.DisplayMeasurement;
import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.GuiWidget;
import com.obnefen.r10k.ldm.geni.GeniDevice;
import com.obnefen.r10k.ldm.geni.NoDataAvailableException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LdmUtils {

	/**
	 * Sensor source names grouped by the quantity they measure. validControlModeSensorSources
	 * hands these arrays out as the allowed sources for the pressure, level, temperature, flow and
	 * other-value control modes.
	 */
	private static final String[] TEMPERATURE_SOURCES = { "MediumTemperature",
			"ForwardTemperature", "ReturnTemperature",
			"RemoteDiffTemperature", "RemoteMediumTemperature1",
			"RemoteMediumTemperature2", "AmbientRoomTemperature",
			"AmbientOutdoorTemperature", "MotorWindingTemperature",
			"MotorBearingDE", "MotorBearingNDE" };
	/**
	 * Also used on its own by isValidPressureSensorSource.
	 */
	private static final String[] PRESSURE_SOURCES = { "PumpInletPressure", "PumpInletDiffPressure",
			"PumpOutletPressure", "PumpOutletDiffPressure", "PumpDiffPressure",
			"RemotePressure1", "RemotePressure2", "RemoteDifferentialPressure" };
	private static final String[] LEVEL_SOURCES = { "FeedTankPressureLevel", "StorageTankPressureLevel" };
	private static final String[] FLOW_SOURCES = { "PumpFlow", "RemoteFlow" };
	private static final String[] OTHER_SOURCES = { "OtherSensor" };
	/**
	 * Unit short names accepted for each quantity. "m", "feet" and "in" appear both here and in
	 * PRESSURE_HEAD_UNITS, which matters for the first-match lookup in findUnitKindIndex.
	 */
	private static final String[] CONSTANT_LEVEL_UNIT = { "m", "feet",
			"in" };
	private static final String[] PERCENT_UNITS = { "%" };
	private static final String[] TEMPERATURE_UNITS = { "oC", "oF" };
	private static final String[] FLOW_UNITS = { "m3/h", "m3/s",
			"ltr/s", "gpm", "yd3/h" };
	private static final String[] PRESSURE_HEAD_UNITS = { "kPa", "bar",
			"mbar", "psi", "m", "feet",
			"in" };

	/**
	 * The order of these arrays fixes the sort order of unit option lists: pressure/head (index
	 * 0), then flow, temperature, percent and level. A unit's position inside its array orders
	 * units of the same kind. Because findUnitKindIndex returns the first match, "m", "feet" and
	 * "in" always resolve to index 0 and never to 4.
	 */
	private static final String[][] UNIT_KINDS = { PRESSURE_HEAD_UNITS, FLOW_UNITS, TEMPERATURE_UNITS, PERCENT_UNITS,
			CONSTANT_LEVEL_UNIT };

	/**
	 * Control mode option names, matched against LdmOptionValue.getName() by isControlMode and
	 * used as keys in validControlModeSensorSources.
	 */
	private static final String CONSTANT_PRESSURE = "ConstantPressure";
	private static final String PROPORTIONAL_PRESSURE = "ProportionalPressure";
	private static final String CONSTANT_DIFF_PRESSURE = "ConstantDiffPressure";
	private static final String CONSTANT_TEMPERATURE = "ConstantTemperature";
	private static final String CONSTANT_DIFF_TEMPERATURE = "ConstantDiffTemperature";
	private static final String CONSTANT_FLOW = "ConstantFlow";
	/**
	 * Sensor source names shared by the sensor-pairing table and the sensor-unit table below.
	 */
	private static final String PUMP_INLET_PRESSURE = "PumpInletPressure";
	private static final String PUMP_INLET_DIFF_PRESSURE = "PumpInletDiffPressure";
	private static final String PUMP_OUTLET_PRESSURE = "PumpOutletPressure";
	private static final String PUMP_OUTLET_DIFF_PRESSURE = "PumpOutletDiffPressure";
	private static final String PUMP_DIFF_PRESSURE = "PumpDiffPressure";
	private static final String REMOTE_PRESSURE_1 = "RemotePressure1";
	private static final String REMOTE_PRESSURE_2 = "RemotePressure2";
	private static final String REMOTE_DIFFERENTIAL_PRESSURE = "RemoteDifferentialPressure";
	/**
	 * Unit short name that marks a timestamp as seconds since the Unix epoch. The alarm-time
	 * helpers switch between absolute dates and elapsed counters on an exact match with this
	 * string.
	 */
	private static final String UNIX_TIME = "Unix time";
	
	/**
	 * Private, so the class is used only through its static members.
	 */
	private LdmUtils() {
	}

	/**
	 * Compares the name of the measure's current option value with mode, case-sensitively. A null
	 * measure, or a measure without an option value, yields false. mode must be non-null because
	 * equals is called on it.
	 */
	public static boolean isControlMode(LdmMeasure controlMode, String mode) {
		if (controlMode == null) {
			return false;
		}
		LdmOptionValue value = controlMode.getLdmOptionValue();
		if (value == null) {
			return false;
		}
		return mode.equals(value.getName());
	}

	/**
	 * True only when the operating-mode measure is mapped, has an option value, and that option is
	 * named "Hand".
	 */
	public static boolean isHandOperMode(LdmValues measurements) {
		return hasValue(measurements, LdmUris.OPERATINGMODE, "Hand");
	}

	public static boolean isConstantTemperatureMode(LdmMeasure controlMode) {
		return isControlMode(controlMode, CONSTANT_TEMPERATURE);
	}

	public static boolean isConstantDiffTemperatureMode(LdmMeasure controlMode) {
		return isControlMode(controlMode, CONSTANT_DIFF_TEMPERATURE);
	}

	public static boolean isAutoAdaptMode(LdmMeasure controlMode) {
		// Either of two option names counts as auto-adapt.
		return isControlMode(controlMode, "Automatic") || isControlMode(controlMode, "AutoAdapt");
	}

	public static boolean isFlowAdaptMode(LdmMeasure controlMode) {
		return isControlMode(controlMode, "FlowAdapt");
	}

	public static boolean isConstantFlowMode(LdmMeasure controlMode) {
		return isControlMode(controlMode, CONSTANT_FLOW);
	}

	public static boolean isProportionalPressureMode(LdmMeasure controlMode) {
		return isControlMode(controlMode, PROPORTIONAL_PRESSURE);
	}

	public static boolean isConstantCurveMode(LdmMeasure controlMode) {
		return isControlMode(controlMode, "ConstantCurve");
	}

	public static boolean isConstantPressureMode(LdmMeasure controlMode) {
		return isControlMode(controlMode, CONSTANT_PRESSURE);
	}

	public static boolean isConstantDiffPressureMode(LdmMeasure controlMode) {
		return isControlMode(controlMode, CONSTANT_DIFF_PRESSURE);
	}

	/**
	 * ConstantCurve counts as open loop here, so a constant-curve pump also satisfies
	 * isConstantCurveMode.
	 */
	public static boolean isAnyOpenLoopMode(LdmMeasure controlMode) {
		return isControlMode(controlMode, "Uncontrolled") || isControlMode(controlMode, "OpenLoop")
				|| isControlMode(controlMode, "ConstantCurve");
	}

	public static boolean isClosedLoopMode(LdmMeasure controlMode) {
		return isControlMode(controlMode, "Controlled") || isControlMode(controlMode, "ClosedLoop");
	}
	
	public static boolean isConstantOtherValueMode(LdmMeasure controlMode){
		return isControlMode(controlMode, "ConstantOtherValue");
	}

	public static double getFLower(LdmValues measurements) {
		// An unmapped lower frequency falls back to 0, which in turn makes getFMinLowlimit return
		// 0.
		LdmMeasure f_lower = measurements.getMeasure(LdmUris.F_LOWER);
		return f_lower != null ? f_lower.getScaledValue() : 0;
	}

	public static double getFUpper(LdmValues measurements) {
		// An unmapped upper frequency falls back to 254. This value only matters as the divisor in
		// getFMinLowlimit when no positive nominal frequency is mapped.
		LdmMeasure f_upper = measurements.getMeasure(LdmUris.F_UPPER);
		return f_upper != null ? f_upper.getScaledValue() : 254;
	}

	public static double getFmin(LdmValues measurements) {
		// The minimum is raised to the low limit. For example, F_MIN 25 with a low limit of 30
		// returns 30. An unmapped F_MIN counts as 0 and so returns the low limit.
		LdmMeasure f_min = measurements.getMeasure(LdmUris.F_MIN);
		double fmin = f_min != null ? f_min.getScaledValue() : 0;
		double fminLowlimit = getFMinLowlimit(measurements);
		return (fmin < fminLowlimit) ? fminLowlimit : fmin;
	}
	
	public static double getFMinLowlimit(LdmValues measurements) {
		// Expresses the lower frequency as a percentage of nominal: F_LOWER 15 and F_NOM 50 give
		// 30. If F_NOM is missing or not positive, the upper frequency is the divisor instead, so
		// F_LOWER 15 with no F_UPPER gives 15*100/254, about 5.9.
		LdmMeasure fNom = measurements.getMeasure(LdmUris.F_NOM);
		if (fNom != null) {
			double scaledFnom = fNom.getScaledValue();
			if (scaledFnom > 0) {
				return getFLower(measurements) * 100 / scaledFnom;
			}
		}
		return (getFLower(measurements) * 100 / getFUpper(measurements));
	}

	public static double getFMax(LdmValues measurements) {
		// An unmapped F_MAX defaults to 100.0, the top of the percentage scale used by getFmin.
		LdmMeasure f_max = measurements.getMeasure(LdmUris.F_MAX);
		return f_max != null ? f_max.getScaledValue() : 100.0;
	}
	
    /*
     * Get lower of Frequency-Min-Absolute of Duty point Saver menu
     * */
    public static double getSaverFMin(LdmValues measurements) {
        // Applies the same clamping as getFmin, but to the absolute minimum of the saver settings.
        // A value below getFMinLowlimit is raised to that limit, and an unmapped measure yields
        // the limit itself.
        LdmMeasure saverFMin = measurements.getMeasure(LdmUris.R_MIN_ABS);
        double minValue = saverFMin != null ? saverFMin.getScaledValue() : 0;
        double fminLowlimit = getFMinLowlimit(measurements);
        return (minValue < fminLowlimit) ? fminLowlimit : minValue;
    }

    /*
     * Get upper of Frequency-Max-Absolute of Duty point Saver menu
     * */
    public static double getSaverFMax(LdmValues measurements) {
        // An unmapped absolute maximum defaults to 100.0, as in getFMax.
        LdmMeasure saverFMax = measurements.getMeasure(LdmUris.R_MAX_ABS);
        return saverFMax != null ? saverFMax.getScaledValue() : 100.0;
    }

	/**
	 * If getFmin is less than lowest possible fmin value then return lowest
	 * value
	 */
	public static double getBoundedFMin(LdmValues measurements) {
		// Raises the minimum to getFMinLowlimit: fmin 20 with a limit of 30 gives 30, and fmin 40
		// stays 40.
		double fmin = getFmin(measurements);
		double fminLowlimit = getFMinLowlimit(measurements);
		return (fmin < fminLowlimit) ? fminLowlimit : fmin;
	}

	/**
	 * If fmax is less than fmin, setting fmax equals fmin
	 */
	public static double getBoundedFMax(LdmValues measurements) {
		// F_MAX 20 with a bounded minimum of 30 returns 30, so the result never drops below the
		// minimum. F_MAX 80 with the same minimum returns 80.
		double fmax = getFMax(measurements);
		double fmin = getBoundedFMin(measurements);
		return (fmax < fmin) ? fmin : fmax;
	}

	public static LdmOptionValue getOptionValueByName(LdmValues measurements, LdmUri measure, String name) {
		// Linear search by exact name that returns the first matching option. It returns null when
		// no option matches, and also when the measure is unmapped, because the list is then
		// empty.
		List<LdmOptionValue> ovList = getOptionValues(measurements, measure);
		for (LdmOptionValue ov : ovList) {
			if (ov.getName().equals(name)) {
				return ov;
			}
		}
		return null;
	}

	public static List<LdmOptionValue> getOptionValues(LdmValues measurements, LdmUri measure) {
		LdmMeasure m = measurements.getMeasure(measure);
		List<LdmOptionValue> ovList;
		if (m != null) {
			ovList = m.getAvailableOptions();
		} else {
			// An unmapped measure yields an immutable empty list, so callers can iterate without a
			// null check but must not add to the result.
			ovList = Collections.emptyList();
		}
		return ovList;
	}

	public static boolean isTrue(LdmValues measurements, LdmUri uri) {
		LdmMeasure measure = measurements.getMeasure(uri);
		// The scaled value is truncated to int before the test, so 0.7 counts as false here.
		// isTrueOrNotMapped compares the double directly and would treat 0.7 as true.
		return measure != null && (int) measure.getScaledValue() != 0;
	}

	public static boolean isTrueOrNotMapped(LdmValues measurements, LdmUri uri) {
		LdmMeasure measure = measurements.getMeasure(uri);
		// Unlike isTrue, an unmapped measure counts as true, so a flag the device does not report
		// is treated as set.
		return measure == null || measure.getScaledValue() != 0;
	}

	public static boolean isMP204(LdmValues measurements) {
		LdmMeasure uf = measurements.getMeasure(LdmUris.UNIT_FAMILY);
		// Compares the unit family after truncation to int; an unmapped family gives false.
		return uf != null && (int) uf.getScaledValue() == 7;
	}

	public static boolean is_HM(LdmValues measurements) {
		LdmMeasure uf = measurements.getMeasure(LdmUris.UNIT_FAMILY);
		// Matches family 2 with any unit type up to 6 inclusive. An unmapped unit type gives
		// false.
		if (uf != null && (int) uf.getScaledValue() == 2) {
			LdmMeasure ut = measurements.getMeasure(LdmUris.UNIT_TYPE);
			if (ut != null && (int) ut.getScaledValue() <= 6) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks for unit family 2 with unit type 7, or unit family 39.
	 */
	public static boolean isMGE_H(LdmValues measurements) {
		LdmMeasure uf = measurements.getMeasure(LdmUris.UNIT_FAMILY);
		// Family 2 without a type-7 match falls through to the family-39 test, which then fails.
		// An unmapped family gives false.
		if(uf != null){
			if(((int) uf.getScaledValue() == 2)){
				LdmMeasure ut = measurements.getMeasure(LdmUris.UNIT_TYPE);
				if(ut!=null&&(int)ut.getScaledValue()==7)
				return true;
			}
			if(39 == (int) uf.getScaledValue()){
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Check whether the product is a UPE/UPS before Redwolf.
	 */
	public static boolean isFamilyUPEorUPSBeforeRedwolf(LdmValues gcm) {
		// Identifies the family by option name rather than by number. A null snapshot, an unmapped
		// family or unit type, or a family without an option value all give false. The unit type
		// is compared as a double, so 9.5 still counts as below 10.
		if (gcm != null) {
			LdmMeasure unitFamily = gcm.getMeasure(LdmUris.UNIT_FAMILY);
			if (unitFamily != null && unitFamily.getLdmOptionValue() != null) {
				String name = unitFamily.getLdmOptionValue().getName();
				if ("UPE_MAGNA".equals(name) || "UPS_MAGNA".equals(name)) {
					// Redwolf is UnitType 10 and up.
					LdmMeasure unitTypeMeasure = gcm.getMeasure(LdmUris.UNIT_TYPE);
					if (unitTypeMeasure != null) {
						if (unitTypeMeasure.getScaledValue() < 10) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public static boolean isAllowedModeForTempInfl(LdmValues measurements) {

		LdmMeasure cm = measurements.getMeasure(LdmUris.CONTROLMODE);

		// Requires the temperature-influence menu item to be set and a mapped control mode.
		// Open-loop modes are checked before auto-adapt, and each of these two groups has its own
		// flag. Any other control mode is allowed outright.
		if (isTrue(measurements, LdmUris.MENUITEM_UPE_TemperatureInfluence) && cm != null) {
			if (isAnyOpenLoopMode(cm)) {
				return isTrue(measurements, LdmUris.MENUITEM_UPE_TemperatureInfluenceInConstantFreqMode);
			} else if (isAutoAdaptMode(cm)) {
				return isTrue(measurements, LdmUris.MENUITEM_UPE_TemperatureInfluenceInAutomaticMode);
			} else {
				return true;
			}
		}
		return false;
	}

	public static boolean hasValue(LdmValues measurements, LdmUri uri, String name) {
		// Exact, case-sensitive comparison of the current option's name. An unmapped measure, or
		// one without an option value, gives false.
		LdmMeasure measure = measurements.getMeasure(uri);
		if (measure != null) {
			LdmOptionValue mode = measure.getLdmOptionValue();
			if (mode != null) {
				return mode.getName().equals(name);
			}
		}
		return false;
	}

	public static boolean isProportionalPressure(LdmValues measurements) {
		// Compares the numeric option value, not the option name. The control-mode measure and its
		// option value must both be mapped, because no null check is made.
		return (measurements.getMeasure(LdmUris.CONTROLMODE).getLdmOptionValue().getValue() == 1);
	}

	public static boolean isConstantCurveXConnect(LdmValues measurements) {
		// The same numeric comparison on the X-Connect control mode, with option value 2. The
		// measure and its option value must both be present.
		return (measurements.getMeasure(LdmUris.XCONNECT_CONTROLMODE).getLdmOptionValue().getValue() == 2);
	}

	public static boolean isQvalueBelowThreshold(LdmValues measurements) {
		LdmMeasure pumpQ = measurements.getMeasure(LdmUris.PUMP_Q);
		LdmMeasure pumpQThreshold = measurements.getMeasure(LdmUris.PUMP_Q_LOWFLOW_INDIC);
		// Units of measure should match

		if (pumpQ != null && pumpQThreshold != null && pumpQ.getUnit().equals(pumpQThreshold.getUnit())) {
			// Runs only when both measures are mapped and their units are equal by equals. An
			// equal value counts as being at or below the threshold.
			return pumpQ.getScaledValue() <= pumpQThreshold.getScaledValue();
		}
		return false;

	}

	public static String getPumpQValue(LdmValues gcm) {

		LdmMeasure lowflowmeasure = gcm.getMeasure(LdmUris.PUMP_Q_LOWFLOW);
		// The display measurement is fetched before the branches, but its text is used only when
		// the low-flow flag reads 0.
		DisplayMeasurement dpflow = GuiWidget.getDisplayMeasurement(gcm, LdmUris.PUMP_Q);
		String pumpQvalue = "";
		// A stopped pump shows a formatted zero. A running pump shows the flow only when the
		// low-flow measure is mapped and truncates to 0. A missing or nonzero low-flow measure
		// shows the warning text instead.
		if (!isPumpRunning(gcm)) {
			return getCountryBasedValue();
		} else if (lowflowmeasure != null && (int) lowflowmeasure.getScaledValue() == 0) {
			pumpQvalue = dpflow.displayValue();
		} else {
			pumpQvalue = "" + R10KApplication.getInstance().getResources().getString(R.string.warningcode_058);
		}
		return pumpQvalue;
	}

	public static String getCountryBasedValue() {
		// Formats zero with exactly two fraction digits and no grouping in the default locale,
		// giving "0.00" or "0,00" depending on the decimal separator.
		DecimalFormat decimalFormat = new DecimalFormat();
		decimalFormat.setMaximumFractionDigits(2);
		decimalFormat.setMinimumFractionDigits(2);
		decimalFormat.setGroupingUsed(false);
		return decimalFormat.format(0.0);
	}

	public static boolean isRedWolfProduct(LdmValues gCurrentMeasurement) {

		LdmMeasure uf = gCurrentMeasurement.getMeasure(LdmUris.UNIT_FAMILY);
		if (uf != null) {
			// TODO: replace unitfamily and unitType numbers by constants
			if (((int) uf.getScaledValue() == 1) || ((int) uf.getScaledValue() == 38)) {
				LdmMeasure ut = gCurrentMeasurement.getMeasure(LdmUris.UNIT_TYPE);
				if (ut != null && ut.getScaledValue() == 10) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Check if the device is a red wolf BLE device. Reads out the MAGNA BLE specific meta data and
	 * checks if device is MAGNA 1.
	 */
	public static boolean isRedWolfBLEProduct(LdmValues gCurrentMeasurement) {
		if (gCurrentMeasurement != null) {
			LdmMeasure uf = gCurrentMeasurement.getMeasure(LdmUris.UNIT_FAMILY);
			if (uf != null) {
				// Uses the same family and type test as isRedWolfProduct, and additionally
				// requires a unit version of 1. That version is read first from UNIT_VERSION and,
				// if that does not match, from UNIT_VERSION_SKYCON.
				if (((int) uf.getScaledValue() == 1) || ((int) uf.getScaledValue() == 38)) {
					LdmMeasure ut = gCurrentMeasurement.getMeasure(LdmUris.UNIT_TYPE);
					if (ut != null && ut.getScaledValue() == 10) {

						LdmMeasure uv = gCurrentMeasurement.getMeasure(LdmUris.UNIT_VERSION);
						if (uv != null && uv.getScaledValue() == 1) {
							return true;
						}
						LdmMeasure uvSkycon = gCurrentMeasurement.getMeasure(LdmUris.UNIT_VERSION_SKYCON);
						if (uvSkycon != null && uvSkycon.getScaledValue() == 1) { // MAGNA 1 via SKYCON
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public static boolean isMagna(GeniDevice dev) {
		if (dev != null) {
			// Masking with 0xFF keeps the low 8 bits, so a negative byte-sized value such as -1
			// compares as 255.
			int uf = dev.getUnit_familiy() & 0xFF;
			int ut = dev.getUnit_type() & 0xFF;
			// Accepts unit types 10, 11 and 2, covering both the type checked by isRedWolfProduct
			// and the types checked by isMagna1.
			if ((uf == 1 || uf == 38) && (ut == 10 || ut == 11 || ut == 2)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isMagna1(LdmValues gCurrentMeasurement) {

		LdmMeasure uf = gCurrentMeasurement.getMeasure(LdmUris.UNIT_FAMILY);
		if (uf != null) {
			// TODO: replace unitfamily and unitType numbers by constants
			if (((int) uf.getScaledValue() == 1) || ((int) uf.getScaledValue() == 38)) {
				LdmMeasure ut = gCurrentMeasurement.getMeasure(LdmUris.UNIT_TYPE);
				// Accepts unit type 11 or 2; type 10 on the same families is what isRedWolfProduct
				// checks.
				if (ut != null && (ut.getScaledValue() == 11 || ut.getScaledValue() == 2)) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isSaver(LdmValues gCurrentMeasurement) {

		LdmMeasure uf = gCurrentMeasurement.getMeasure(LdmUris.UNIT_FAMILY);
		if (uf != null) {
			// TODO: replace unitfamily and unitType numbers by constants
			if ((int) uf.getScaledValue() == 2) { // HM
				LdmMeasure ut = gCurrentMeasurement.getMeasure(LdmUris.UNIT_TYPE);
				return ut != null && ut.getScaledValue() == 7;
			} else if ((int) uf.getScaledValue() == 39) { // DPA
				return true;
			}
		}
		return false;
	}
	
	public static boolean isMultiPump(LdmValues gCurrentMeasurement){
		LdmMeasure ismultipumpmasterorslave = gCurrentMeasurement.getMeasure(LdmUris.IS_MAGNA1_MAGNA3_SAVER_MULTIPUMP);
		// Reads the raw value rather than the scaled one, and only a value that truncates to
		// exactly 1 counts.
		if (ismultipumpmasterorslave != null && (int) ismultipumpmasterorslave.getRawValue() == 1) {
			return true;
		}
		return false;
	}

	public static boolean isMagna1SinglePumpOnly(LdmValues gCurrentMeasurement) {

		LdmMeasure uf = gCurrentMeasurement.getMeasure(LdmUris.UNIT_FAMILY);
		if (uf != null) {
			// Only family 1 with type 11 matches; the family-38, type-2 case is covered by
			// isMagna1MultiPump.
			if ((int) uf.getScaledValue() == 1) {
				LdmMeasure ut = gCurrentMeasurement.getMeasure(LdmUris.UNIT_TYPE);
				if (ut != null && (ut.getScaledValue() == 11)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True for the LC/LCD modular and wall-mount controllers, the SP controller and the LC232.
	 */
	public static boolean isDayu(LdmValues gCurrentMeasurement) {

		// Covers the same four family and type pairs as isLCLCDSeries: LCSERIES types 1 and 2, and
		// SPSERIES types 1 and 2.
		return isLCLCDModular(gCurrentMeasurement) || isLCLCDWallmount(gCurrentMeasurement)
				|| isSPController(gCurrentMeasurement) || isLC232(gCurrentMeasurement);
	}
	
	public static boolean isCU36xFamily(LdmValues gCurrentMeasurement) {
		LdmMeasure uf = gCurrentMeasurement.getMeasure(LdmUris.UNIT_FAMILY);
		return (uf != null && (int) uf.getScaledValue() == 26);
	}
	
	
	public static boolean isCU3(LdmValues gCurrentMeasurement) {
		LdmMeasure uf = gCurrentMeasurement.getMeasure(LdmUris.UNIT_FAMILY);
		return (uf != null && (int) uf.getScaledValue() == 3);
	}

	public static boolean isSEGAutoAdapt(LdmValues gCurrentMeasurement) {

		LdmMeasure uf = gCurrentMeasurement.getMeasure(LdmUris.UNIT_FAMILY);
		return uf != null && (int) uf.getScaledValue() == 28;
	}

	public static boolean isHM(LdmValues gCurrentMeasurement) {

		LdmMeasure uf = gCurrentMeasurement.getMeasure(LdmUris.UNIT_FAMILY);
		if (uf != null) {

			if ((int) uf.getScaledValue() == 2) { // HM
				LdmMeasure ut = gCurrentMeasurement.getMeasure(LdmUris.UNIT_TYPE);
				// Accepts unit type 1, 2, 3, 4 or 6, so types 5 and 7 are rejected. A mapped unit
				// version between 0 and 5 inclusive is also required, which is_HM does not check.
				if (ut != null
						&& (ut.getScaledValue() == 1 || ut.getScaledValue() == 2 || ut.getScaledValue() == 3
								|| ut.getScaledValue() == 4 || ut.getScaledValue() == 6)) {
					LdmMeasure uver = gCurrentMeasurement.getMeasure(LdmUris.UNIT_VERSION);
					if (uver != null && uver.getScaledValue() >= 0 && uver.getScaledValue() <= 5) {

					return true;

					}
				}
			}
		}
		return false;
	}
	
	
    public static boolean isConnecttoProduct(LdmValues gCurrentMeasurement) {

        // True as soon as any unit family is mapped, whatever its value.
        LdmMeasure uf = gCurrentMeasurement.getMeasure(LdmUris.UNIT_FAMILY);
        if (uf != null) {
            return true;
        }
        return false;
    }

	/**
	 * @return true for the LC/LCD modular, LC/LCD wall-mount and LC232 controllers.
	 */
	public static boolean isLCLCD(LdmValues ldm) {

		// Leaves out the SP controller (SPSERIES type 1), which isLCLCDSeries includes.
		return isLCLCDModular(ldm) || isLCLCDWallmount(ldm) || isLC232(ldm);
	}

	/**
	 * @return true for the LC/LCD controllers, including SP controller.
	 */
	public static boolean isLCLCDSeries(LdmValues ldm) {
		return isLCLCDModular(ldm) || isLCLCDWallmount(ldm) || isLC232(ldm) ||
				isSPController(ldm);
	}

	/**
	 * @return true for the LC232 and the SP controller.
	 */
	public static boolean isLC2X2Series(LdmValues ldm) {
		return isLC232(ldm) || isSPController(ldm);
	}

	/**
	 * @return true for the LC/LCD modular and wall-mount controllers, excluding
	 *              SP controller.
	 */
	public static boolean isLC2X1Series(LdmValues ldm) {
		return isLCLCDModular(ldm) || isLCLCDWallmount(ldm);
	}

	/**
	 * @return true if the device is an LC/LCD wall-mount controller.
	 */
	public static boolean isLCLCDWallmount(LdmValues gCurrentMeasurement) {
		if (gCurrentMeasurement != null) {
			LdmMeasure uf = gCurrentMeasurement.getMeasure(LdmUris.UNIT_FAMILY);
			// Family LCSERIES with unit type 2; type 1 of the same family is the modular variant
			// checked by isLCLCDModular. A null snapshot gives false.
			if (uf != null && (int) uf.getScaledValue() == LCSERIES) {
				// TODO: replace unitfamily and unitType numbers by constants
				LdmMeasure ut = gCurrentMeasurement.getMeasure(LdmUris.UNIT_TYPE);
				return ut != null && (int) ut.getScaledValue() == 2;
			}
		}
		return false;
	}

	/**
	 * @return true if the device is an LC/LCD wall-mount controller or an LC232.
	 */
	public static boolean isLCLCD23XSeries(LdmValues gCurrentMeasurement) {
		return isLCLCDWallmount(gCurrentMeasurement) || isLC232(gCurrentMeasurement);
	}

	/**
	 * @return true a Mixit is connected.
	 */
	public static boolean isMixit(LdmValues gCurrentMeasurement) {
		if (gCurrentMeasurement != null) {
			LdmMeasure uf = gCurrentMeasurement.getMeasure(LdmUris.UNIT_FAMILY);
			// Family 47 with unit type 2; any other type of family 47 is rejected.
			if (uf != null && (int) uf.getScaledValue() == 47) {
				LdmMeasure ut = gCurrentMeasurement.getMeasure(LdmUris.UNIT_TYPE);
				return ut != null && (int) ut.getScaledValue() == 2;
			}
		}
		return false;
	}

	public static boolean isROLink(LdmValues gCurrentMeasurement) {
		if (gCurrentMeasurement != null) {
			LdmMeasure uf = gCurrentMeasurement.getMeasure(LdmUris.UNIT_FAMILY);
			// The family is compared as a double here, not truncated, so only an exact 55.0
			// matches.
			if (uf != null && uf.getScaledValue() == 55) {
				LdmMeasure ut = gCurrentMeasurement.getMeasure(LdmUris.UNIT_TYPE);
				return ut != null && (int) ut.getScaledValue() == 1;
			}
		}
		return false;
	}

	/**
	 * @return true if the device is an LC/LCD modular controller.
	 */
	public static boolean isLCLCDModular(LdmValues gCurrentMeasurement) {
		if (gCurrentMeasurement != null) {
			LdmMeasure uf = gCurrentMeasurement.getMeasure(LdmUris.UNIT_FAMILY);
			if (uf != null && (int) uf.getScaledValue() == LCSERIES) {
				// TODO: replace unitfamily and unitType numbers by constants
				LdmMeasure ut = gCurrentMeasurement.getMeasure(LdmUris.UNIT_TYPE);
				return ut != null && (int) ut.getScaledValue() == 1;
			}
		}
		return false;
	}

	/**
	 * @return true if the device is an LC232 controller.
	 */
	public static boolean isLC232(LdmValues gCurrentMeasurement) {
		if (gCurrentMeasurement != null) {
			LdmMeasure uf = gCurrentMeasurement.getMeasure(LdmUris.UNIT_FAMILY);
			// The LC232 and the SP controller share family SPSERIES and differ only by unit type
			// (2 versus 1).
			if (uf != null && (int) uf.getScaledValue() == SPSERIES) {
				// TODO: replace unitfamily and unitType numbers by constants
				LdmMeasure ut = gCurrentMeasurement.getMeasure(LdmUris.UNIT_TYPE);
				return ut != null && (int) ut.getScaledValue() == 2;
			}
		}
		return false;
	}

	/**
	 * @return true if SP controller is used.
	 */
	public static boolean isSPController(LdmValues gCurrentMeasurement) {
		if (gCurrentMeasurement != null) {
			LdmMeasure uf = gCurrentMeasurement.getMeasure(LdmUris.UNIT_FAMILY);
			if (uf != null && (int) uf.getScaledValue() == SPSERIES) {
				// TODO: replace unitfamily and unitType numbers by constants
				LdmMeasure ut = gCurrentMeasurement.getMeasure(LdmUris.UNIT_TYPE);
				return ut != null && (int) ut.getScaledValue() == 1;
			}
		}
		return false;
	}

	/**
	 * @return true if an X-Connect module is connected.
	 */
	public static boolean isXConnect(LdmValues ldm) {
		if (ldm != null) {
			LdmMeasure uf = ldm.getMeasure(LdmUris.UNIT_FAMILY);
			if (uf != null && ((int) uf.getScaledValue() == 52)) {
				// TODO: replace unitfamily and unitType numbers by constants
				LdmMeasure ut = ldm.getMeasure(LdmUris.UNIT_TYPE);
				return ut != null && (int) ut.getScaledValue() == 1;
			}
		}
		return false;
	}

	/**
	 * @return true if the device is an X-Connect, a Mixit, an SP controller,
	 *              a Scala1 or one of the LC/LCD controllers.
	 */
	public static boolean isGEP40Product(LdmValues ldm) {
		// Matches the same family and type pairs as isGEP40Product(int, int) at the end of the
		// class: LCSERIES and SPSERIES types 1 and 2, family 47 type 2, and families 52 and 57
		// type 1.
		return isXConnect(ldm) || isMixit(ldm) || isSPController(ldm) || isScala1(ldm) || isLCLCD(ldm);
	}
	
	public static boolean isScala1 (LdmValues gCurrentMeasurement){
		if (gCurrentMeasurement != null) {
			LdmMeasure uf = gCurrentMeasurement.getMeasure(LdmUris.UNIT_FAMILY);
			if (uf != null && (int) uf.getScaledValue() == 57) {
				// TODO: replace unitfamily and unitType numbers by constants
				LdmMeasure ut = gCurrentMeasurement.getMeasure(LdmUris.UNIT_TYPE);
				return ut != null && (int) ut.getScaledValue() == 1;
			}
		}
		return false;
	}

	/**
	 * True for unit family 38 with unit type 2.
	 */
	public static boolean isMagna1MultiPump(LdmValues gCurrentMeasurement) {

		LdmMeasure uf = gCurrentMeasurement.getMeasure(LdmUris.UNIT_FAMILY);
		if (uf != null) {
			// TODO: replace unitfamily and unitType numbers by constants
			if (((int) uf.getScaledValue() == 38)) {
				LdmMeasure ut = gCurrentMeasurement.getMeasure(LdmUris.UNIT_TYPE);
				if (ut != null && ut.getScaledValue() == 2) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isSmartGen2(LdmValues ldm) {
		if (ldm != null) {
			LdmMeasure uf = ldm.getMeasure(LdmUris.UNIT_FAMILY);
			if (uf != null && (int) uf.getScaledValue() == 58) {
				// TODO: replace unitfamily and unitType numbers by constants
				LdmMeasure ut = ldm.getMeasure(LdmUris.UNIT_TYPE);
				return ut != null && (int) ut.getScaledValue() == 1;
			}
		}
		return false;
	}

	/**
	 * This method will check whether the device is currently running or not
	 * 
	 * @return boolean True if the device is running
	 */
	public static boolean isPumpRunning(LdmValues gCurrentMeasurement) {
		LdmMeasure speed = gCurrentMeasurement.getMeasure(LdmUris.MOTOR_SPEED);
		boolean isRunning = false;
		// Motor speed decides whenever it is mapped, and any nonzero value, including a negative
		// one, counts as running.
		if (speed != null) {
			// check the value is not zero
			isRunning = speed.getScaledValue() != 0;
		} else {
			// Without motor speed, fall back to the operating mode
			LdmMeasure operatingMode = gCurrentMeasurement.getMeasure(LdmUris.OPERATINGMODE);
			// Without motor speed, any named operating mode other than "Stop" counts as running.
			// With neither measure mapped, the pump is reported as stopped.
			if (operatingMode != null && operatingMode.getLdmOptionValue() != null) {
				String mode = operatingMode.getLdmOptionValue().getName();
				isRunning = !"Stop".equals(mode);
			}
		}

		return isRunning;

	}

	/**
	 * Returns the best time pattern of the locale for the given skeleton.
	 */
	private static String getLocaleTimePattern(Locale locale, String skeleton) {
		// Android picks the locale's best pattern for the skeleton; for example, some locales give
		// "HH:mm" for "Hm" and "h:mm a" for "hm". The result is not cached.
		return DateFormat.getBestDateTimePattern(locale, skeleton);
	}

	/**
	 * Builds a date format from the system settings, adjusted to the 12/24 hour setting.
	 */
	public static java.text.DateFormat getSimpleDateFormat(GuiContext gc) {
		// Falls back from the system date format to the secure "date_format" setting, and then to
		// the default SimpleDateFormat pattern, so pattern is never empty afterwards.
		String pattern = android.provider.Settings.System.getString(gc.getContentResolver(),
				android.provider.Settings.System.DATE_FORMAT);
		if (TextUtils.isEmpty(pattern)) {
			pattern = android.provider.Settings.Secure.getString(gc.getContentResolver(),
					"date_format");
			if (TextUtils.isEmpty(pattern)) {
				pattern = new SimpleDateFormat().toPattern();
			}
		}
		String timeFormat = android.provider.Settings.System.getString(gc.getContentResolver(),
				android.provider.Settings.System.TIME_12_24);
		// In SimpleDateFormat, H is the hour 0-23, h is the hour 1-12 and a is the am/pm marker.
		// Each variable holds the pattern for the skeleton passed on its line, whatever its name
		// says.
		String timePattern12Hr = getLocaleTimePattern(Locale.getDefault(), "Hm");
		String timePattern24Hr = getLocaleTimePattern(Locale.getDefault(), "hm");
		// In 12-hour mode, a pattern without 'a' gets the "hm" time pattern, either in place of
		// the "Hm" one or appended, followed by " a" if that is still missing. With a date pattern
		// "dd/MM/yyyy" and "hm" giving "h:mm a", the result is "dd/MM/yyyy h:mm a".
		if ("12".equals(timeFormat)) {
			if (!pattern.contains("a")) {
				if (pattern.contains(timePattern12Hr)) {
					pattern = pattern.replace(timePattern12Hr, timePattern24Hr);
					if (!pattern.contains("a")) {
						pattern = pattern + " a";
					}
				} else {
					pattern = pattern + " " + timePattern24Hr;
					if (!pattern.contains("a")) {
						pattern = pattern + " a";
					}
				}
			}
		} else {
			// Any other or missing setting is treated as 24-hour. A pattern already holding the
			// "Hm" pattern loses every 'a' character. Otherwise any "hm" or "Hm" text is removed
			// and the "Hm" pattern is appended, so "dd/MM/yyyy" becomes "dd/MM/yyyy HH:mm" where
			// "Hm" gives "HH:mm".
			if (pattern.contains(timePattern12Hr)) {
				if (pattern.contains("a")) {
					pattern = pattern.replace("a", "");
				}
			} else if (pattern.contains(timePattern24Hr)) {
				pattern = pattern.replaceAll(timePattern24Hr, "") + " " + timePattern12Hr;
			} else {
				pattern = pattern.replaceAll(timePattern12Hr, "") + " " + timePattern12Hr;
			}
		}
		return new SimpleDateFormat(pattern);
	}
	
	public static String formatDateAsString(GuiContext gc, Date date) {
		// A new format is built from the settings on every call, so a change of the 12/24-hour
		// setting applies from the next call on.
		return getSimpleDateFormat(gc).format(date);
	}
	
    // TODO Declare this as medthod in FormateDate class
    public static String formatDateForHeatTransfer(final GuiContext gc, Date date) {

        // Uses only the system date format. Without one, the default SimpleDateFormat output is
        // cut at its first space, which keeps the date part of a pattern such as "M/d/yy h:mm a".
        String pattern = Settings.System.getString(gc.getContentResolver(), Settings.System.DATE_FORMAT);
        if (TextUtils.isEmpty(pattern)) {
            String formatedDate = new SimpleDateFormat().format(date);
            return formatedDate.contains(" ") ? formatedDate.split(" ")[0].trim() : formatedDate;
        }
        return new SimpleDateFormat(pattern).format(date);
    }

	
	public static Calendar powerOnTimeCalcu(final GuiContext gc) {
		LdmValues curentMeasured = gc.getCurrentMeasurements();
		// Starts from the current time and stays there unless the power-on counter is mapped and
		// positive.
		Calendar powerOnTimeRef = Calendar.getInstance();

		LdmMeasure power_on_time = curentMeasured.getMeasure(LdmUris.POWERONTIMECOUNTER);
		if((power_on_time!=null)&&0.0<power_on_time.getScaledValue()){
			powerOnTimeRef.setTime(new Date());
			powerOnTimeRef.set(Calendar.SECOND, powerOnTimeRef.get(Calendar.SECOND));
			// Subtracts the counter, truncated to int seconds; a counter of 300 gives a time five
			// minutes before now.
			powerOnTimeRef.add(Calendar.SECOND, -(int) power_on_time.getScaledValue());
			Log.d("powerOnTimeCalcu"," , power_on_time.getScaledValue() , "+(int)power_on_time.getScaledValue());
		}
		return powerOnTimeRef;
	}
	
	/**
	 * Adds the alarm time to the power-on reference time.
	 */
	public static Date alarmOnTimeCalcu(final GuiContext gc, LdmUri alarmtime) {

		LdmValues curentMeasured = gc.getCurrentMeasurements();
		// Adds the alarm's counter seconds to the power-on instant. A counter of 10000 s with an
		// alarm stamped at 9400 s gives a time 600 s before now. A zero or unmapped alarm time
		// returns the power-on instant itself.
		Calendar powerOnTimeRef = powerOnTimeCalcu(gc);
		LdmMeasure alarm_power_on_time = curentMeasured.getMeasure(alarmtime);
		if (alarm_power_on_time != null && alarm_power_on_time.getScaledValue() > 0) {
			powerOnTimeRef.set(Calendar.SECOND, powerOnTimeRef.get(Calendar.SECOND));
			powerOnTimeRef.add(Calendar.SECOND, (int) alarm_power_on_time.getScaledValue());
		}
		return powerOnTimeRef.getTime();
	}

	/**
	 * Returns the alarm time text, or an empty string if it is not available.
	 */
	public static String calculateAlarmTimeText(final GuiContext gc, Context context, LdmUri alarmTime, LdmUri alarmTimeBase) {

		LdmValues ldm = gc.getCurrentMeasurements();
		// Hides the time only when the show-timestamp item is mapped and reads zero; an unmapped
		// item still shows it.
		if (!isTrueOrNotMapped(ldm, LdmUris.MENUITEM_ShowAlarmTimeStamp)) {
			return "";
		}
		LdmMeasure date = ldm.getMeasure(alarmTime);
		// The value is truncated to int, and 0 is treated as no timestamp.
		if (date == null || (int) date.getScaledValue() == 0) {
			return "";
		} else {
			try {

				// GEP40 products format the raw value in the log-entry widget; all other products
				// go through getTimeString. getMinutesAgo, which getTimeString calls, throws
				// NoDataAvailableException without a throws clause, so the exception is unchecked
				// and is turned into an empty string here.
				if (isGEP40Product(gc.getCurrentMeasurements())) {
					return AlarmLCLCDLogEntryWidget.calculateLCLCDAlarmTimeTextClass10(gc, context,
							(int) date.getScaledValue());
				} else {
					return getTimeString(gc, context, alarmTime, alarmTimeBase);
				}
			} catch (NoDataAvailableException e) {
				return "";
			}
		}
	}

	/**
	 * This method parsed int time and format it.
	 */
	public static String formatAlarmTimeText(Context context, int minutesAgo, String powerOnTime) {
		String alarmHelpText;
		// Picks the wording by range. For example, 1 minute gives the under-two-minutes text, 90
		// gives 90 minutes, 150 gives 2 hours (150/60 truncated) and 4000 gives 2 days (4000/1440
		// truncated).
		if (minutesAgo < 2) {
			alarmHelpText = GuiWidget.formatString(context, R.string.alarm_lessthan2_minutes_ago);
		} else if (minutesAgo <= 120) {
			alarmHelpText = GuiWidget.formatString(context, R.string.android_alarm_XX_minutes_ago, minutesAgo,
					powerOnTime);
		} else if (minutesAgo <= 48 * 60) {
			alarmHelpText = GuiWidget.formatString(context, R.string.android_alarm_XX_hours_ago, minutesAgo / 60,
					powerOnTime);
		} else { // Which should be the same as minutesAgo > 48 * 60
			alarmHelpText = GuiWidget.formatString(context, R.string.android_alarm_XX_days_ago, minutesAgo / (60 * 24),
					powerOnTime);
		}
		// After trimming, one trailing comma is removed, so "5 minutes ago," becomes "5 minutes
		// ago".
		if (!TextUtils.isEmpty(alarmHelpText) && alarmHelpText.trim().endsWith(",")) {
			alarmHelpText = alarmHelpText.trim();
			alarmHelpText = alarmHelpText.substring(0, alarmHelpText.length() - 1);
		}
		return alarmHelpText;
	}

	/**
	 * This method will get the date on which the event has occurred. 
	 */
	private static String getWhenDate(final GuiContext gc, LdmUri alarmtime) {

		LdmValues ldm = gc.getCurrentMeasurements();
		LdmMeasure date = ldm.getMeasure(alarmtime);
		// Returns null when the measure is missing or its unit is not Unix time, "-" for a
		// timestamp that is not positive, and "" when there is no clock reference; otherwise it
		// returns the formatted date. A caught NoDataAvailableException leaves the null result.
		String returnWhen = null;
		Date when = null;
		if (date != null) {
			try {
				LdmMeasure rtcMeasure = ldm.getMeasure(LdmUris.UNIX_RTC);
				if (UNIX_TIME.equals(date.getUnit().getShortName())) {
					if (date.getScaledValue() > 0) {
						// The RTC is only checked for presence. The timestamp is converted to
						// milliseconds and then shifted back by the default time zone's offset at
						// that instant, for example one hour earlier in a UTC+1 zone.
						if (rtcMeasure != null && rtcMeasure.getScaledValue() > 0) {
							long dateScaled = (long) date.getScaledValue() * 1000;
							Calendar c = Calendar.getInstance();
							dateScaled = dateScaled - c.getTimeZone().getOffset(dateScaled);
							when = new Date(dateScaled);
						} else {
							// Without RTC, use the difference to the power on time
							LdmMeasure powerOnTime = ldm.getMeasure(LdmUris.POWERONTIMECOUNTER);
							// Without an RTC, the event is placed (counter minus timestamp)
							// seconds before now; a counter of 10000 and a stamp of 9400 give ten
							// minutes ago.
							if (powerOnTime != null && powerOnTime.getScaledValue() > 0) {
								long oldDate = (long) ((powerOnTime.getScaledValue() - date.getScaledValue()) * 1000);
								long oldDateMS = (new Date()).getTime() - oldDate;
								when = new Date(oldDateMS);
							}

						}
						if (when == null) {
							return "";
						}
						returnWhen = formatDateAsString(gc,when);
					} else {
						returnWhen = "-";
					}
				}

			} catch (NoDataAvailableException e) {
			}
		}
		return returnWhen;

	}
	
	/**
	 * This method will calculate minutes since the event occurred
	 */
	private static int getMinutesAgo(final GuiContext gc, LdmUri alarmtime, LdmUri alarmtimebase) {

		LdmValues ldm = gc.getCurrentMeasurements();
		LdmMeasure date = ldm.getMeasure(alarmtime);
		// A missing measure throws; getTimeString calls this method only after it has found the
		// measure.
		if (date == null) {
			throw new NoDataAvailableException();
		}

		int returnValue = 0; // Minutes since
		// In the Unix-time path, the result is (reference seconds minus event seconds)/60,
		// truncated toward zero: an RTC of 1000000 and an event at 999400 give 10.
		if (UNIX_TIME.equals(date.getUnit().getShortName())) {
			long eventTimeRaw = (long) date.getScaledValue();
			// A zero Unix time value means not supported
			if (eventTimeRaw == 0) {
				throw new NoDataAvailableException();
			}
			LdmMeasure rtcMeasure = ldm.getMeasure(LdmUris.UNIX_RTC);
			LdmMeasure powerOnTime = ldm.getMeasure(LdmUris.POWERONTIMECOUNTER);
			// Prefer the RTC, then the power on time, then the system clock
			if (rtcMeasure != null && rtcMeasure.getScaledValue() > 0) {
				double currentRTC = rtcMeasure.getScaledValue();
				returnValue = (int) ((currentRTC - eventTimeRaw) / 60);
			} else if (powerOnTime != null && powerOnTime.getScaledValue() > 0) {
				double currentPowerOnTime = powerOnTime.getScaledValue();
				returnValue = (int) ((currentPowerOnTime - eventTimeRaw) / 60);
			} else {

				long currentSinceEpocSeconds = (new Date().getTime()) / 1000;
				returnValue = (int) ((currentSinceEpocSeconds - eventTimeRaw) / 60);
			}
		} else { // not 'Unix Time'
			// For other products, the result is the base measure minus the alarm measure in their
			// scaled units with no conversion, so it is in minutes only if those units are
			// minutes. An unmapped base leaves 0.
			if (!(isMagna1(gc.getCurrentMeasurements()) || isMGE_H(gc.getCurrentMeasurements()) || isRedWolfProduct(gc.getCurrentMeasurements()))) {

				LdmMeasure baseTimeMeasure = ldm.getMeasure(alarmtimebase);
				if (baseTimeMeasure != null) {
					returnValue = (int) (baseTimeMeasure.getScaledValue() - date.getScaledValue());
				}
			} else {
				// Magna1, MGE_H and Red Wolf products use the power-on counter instead, and a
				// value whose unit is "s" is divided by 60 first: 6000 s and 5400 s give 100 - 90
				// = 10 minutes. An unmapped counter leaves 0.
				LdmMeasure powerOnTime = ldm.getMeasure(LdmUris.POWERONTIMECOUNTER);
				if (powerOnTime != null) {
					// both values converted to minutes when given in seconds
					double alarmTime = date.getUnit() != null && date.getUnit().getShortName().equals("s") ? date
							.getScaledValue() / 60 : date.getScaledValue();
					double powerOn = powerOnTime.getUnit() != null && powerOnTime.getUnit().getShortName().equals("s") ? powerOnTime
							.getScaledValue() / 60 : powerOnTime.getScaledValue();
					// Each operand is truncated to long before the subtraction, so fractional
					// minutes are dropped separately from each value.
					returnValue = (int) ((long) powerOn - (long) alarmTime);
				}
			}
		}
		return returnValue;
	}
	
	/**
	 * Returns the alarm time as a date for Unix time measurements, otherwise as time passed.
	 */
	public static String getTimeString(final GuiContext gc, Context context, LdmUri alarmTime, LdmUri alarmTimeBase) {

		LdmValues ldm = gc.getCurrentMeasurements();
		if (!isTrueOrNotMapped(ldm, LdmUris.MENUITEM_ShowAlarmTimeStamp)) {
			return "";
		}
		LdmMeasure date = ldm.getMeasure(alarmTime);
		if (date != null) {
			// A Unix-time stamp is shown as a date through getWhenDate, which may return null. Any
			// other unit is shown as elapsed text with an empty power-on argument.
			if (UNIX_TIME.equals(date.getUnit().getShortName())) {
				return getWhenDate(gc,alarmTime);
			} else {
				int minutesPassed = getMinutesAgo(gc,alarmTime,alarmTimeBase);
				return formatAlarmTimeText(context,minutesPassed,"");
			}
		}
		return "";
	}

	/**
	 * This method converts timecounter in to uptime string
	 */
	public static String timeCounter2UptimeString(Context context, int minutesSinceStart) {
		// Splits the minutes greedily into years, days, hours and minutes using uptimeFactors. For
		// example, 527101 minutes gives 1 year (525600), 1 day (1440), 1 hour and 1 minute.
		// Negative input gives negative fields.
		Integer[] fields = new Integer[uptimeFactors.length];
		int sum = minutesSinceStart;
		for (int i = 0; i < fields.length; i++) {
			int value = sum / uptimeFactors[i];
			sum -= value * uptimeFactors[i];
			fields[i] = value;
		}
		return GuiWidget.formatString(context, R.string.android_uptime_years_days_hours_min, (Object[]) fields);
	}

	/**
	 * Minutes per 365-day year, per day, per hour and per minute. The order must match the
	 * placeholders of the uptime string resource.
	 */
	protected static final int[] uptimeFactors = { 365 * 24 * 60, 24 * 60, 60, 1 };

	/**
	 * This method converts timecounter in to powertime string
	 */
	public static String timeCounter2PowerTimeString(Context context, int minutesSinceStart) {
		// Performs the same greedy split in hours; 8785 hours gives 1 year (8760), 1 day and 1
		// hour.
		Integer[] fields = new Integer[OPERATING_TIME_FACTORS.length];
		int sum = minutesSinceStart;
		for (int i = 0; i < fields.length; i++) {
			int value = sum / OPERATING_TIME_FACTORS[i];
			sum -= value * OPERATING_TIME_FACTORS[i];
			fields[i] = value;
		}
		return GuiWidget.formatString(context, R.string.android_operatingtime_years_days_hours, (Object[]) fields);
	}

	/**
	 * Hours per 365-day year, per day and per hour.
	 */
	private static final int[] OPERATING_TIME_FACTORS = { 365 * 24, 24, 1 };


	public static String macAddrAsString(byte[] GENI_MAC_ADDR) {
		StringBuilder macBuilder = new StringBuilder();
		// Walks the array from the last byte to the first, so {0x01, 0xAB} prints as "AB:01". Each
		// byte is masked to 0-255, zero-padded to two digits and upper-cased; an empty array gives
		// "".
		for (int i = GENI_MAC_ADDR.length - 1; i >= 0; i--) {
			if (macBuilder.length() > 0) {
				macBuilder.append(":");
			}
			int b = GENI_MAC_ADDR[i] & 0xFF;
			if (b < 0x10)
				macBuilder.append("0"); // Not done by toHexString
			macBuilder.append(Integer.toHexString(b).toUpperCase());
		}
		return macBuilder.toString();
	}

	public static String macAddrAsString(LdmValues relevantMeasurements, LdmUri macAddrFirst32Bits, LdmUri macAddrLast32Bits) {

		StringBuilder str = new StringBuilder(32);
		// Both halves must be mapped, otherwise the result is "". The first measure becomes the
		// upper 32 bits and the second is ORed into the lower 32.
		if (relevantMeasurements != null && relevantMeasurements.getMeasure(macAddrFirst32Bits) != null
				&& relevantMeasurements.getMeasure(macAddrLast32Bits) != null) {
			long macAddr = (long) relevantMeasurements.getMeasure(macAddrFirst32Bits).getScaledValue();
			macAddr = macAddr << 32;
			macAddr = macAddr | (long) relevantMeasurements.getMeasure(macAddrLast32Bits).getScaledValue();
			for (int i = 0; i < 8; i++) {
				if (i > 0) {
					str.append(":");
				}
				// Extracts byte i counting from the most significant one. A first half of 0x0011
				// and a second half of 0x22334455 print as "00:00:00:11:22:33:44:55".
				int b = (int) (((0xFFL << ((7 - i) * 8)) & macAddr) >>> ((7 - i) * 8));
				if (b < 0x10) {
					str.append("0"); // Not done by toHexString
				}
				str.append(Integer.toHexString(b).toUpperCase());
			}
		}

		return str.toString().trim();
	}

	public static boolean isValidsensorSourceAndSensorUnit(LdmOptionValue sensorValue, LdmOptionValue ov) {
		// An unknown source is accepted with any unit. For example, "PumpFlow" with "gpm" is true,
		// "PumpFlow" with "bar" is false, and an unlisted source is true.
		return isInOptionValueSet(sensorValue.getName(), ov.getName(), validSensorSourceAndSensorUnits);
	}

	public static String[] getValidSensorSourcesForControlMode(String key) {
		OptionValueSet s = null;
		// Returns the shared table array itself, so a caller that writes into it changes the
		// result of later calls. An unknown control mode gives a new empty array.
		for (OptionValueSet optionValueSet : validControlModeSensorSources) {
			if (optionValueSet.key.equals(key)) {
				s = optionValueSet;
				return s.values;
			}
		}
		return new String[] {};
	}

	public static boolean isValidPressureSensorSource(String key) {
		// Linear, case-sensitive membership test against PRESSURE_SOURCES.
		for (String sourValue : PRESSURE_SOURCES) {
			if (sourValue.equals(key)) {
				return true;
			}
		}
		return false;
	}

	public static String getValidPressureMeasuredValue(String key) {
		// Returns the counterpart source for a pressure sensor, or null for a key that has no
		// pair.
		for (OptionValueSet optionValueSet : validMeasuredPressureFieldForSensor2) {
			if (optionValueSet.measuredKey.equals(key)) {
				return optionValueSet.measuredValue;
			}

		}
		return null;
	}

	/**
	 * Maps each control-mode name to its allowed sensor sources and is built with the String[]
	 * constructor. The pressure modes share one array, and so do the two temperature modes.
	 */
	private static OptionValueSet[] validControlModeSensorSources = {
			new OptionValueSet(CONSTANT_PRESSURE, PRESSURE_SOURCES),
			new OptionValueSet(PROPORTIONAL_PRESSURE, PRESSURE_SOURCES),
			new OptionValueSet(CONSTANT_DIFF_PRESSURE, PRESSURE_SOURCES),
			new OptionValueSet("ConstantLevel", LEVEL_SOURCES),
			new OptionValueSet(CONSTANT_TEMPERATURE, TEMPERATURE_SOURCES),
			new OptionValueSet(CONSTANT_DIFF_TEMPERATURE, TEMPERATURE_SOURCES),
			new OptionValueSet(CONSTANT_FLOW, FLOW_SOURCES),
			new OptionValueSet("ConstantOtherValue", OTHER_SOURCES) };

	/**
	 * Pairs each pressure source with its counterpart: inlet with outlet (plain and differential,
	 * in both directions), the two remote pressures with each other, and pump differential with
	 * remote differential. It is built with the two-string constructor, so only measuredKey and
	 * measuredValue are set.
	 */
	private static final OptionValueSet[] validMeasuredPressureFieldForSensor2 = {
			new OptionValueSet(PUMP_INLET_PRESSURE, PUMP_OUTLET_PRESSURE),
			new OptionValueSet(PUMP_INLET_DIFF_PRESSURE, PUMP_OUTLET_DIFF_PRESSURE),
			new OptionValueSet(PUMP_OUTLET_PRESSURE, PUMP_INLET_PRESSURE),
			new OptionValueSet(PUMP_OUTLET_DIFF_PRESSURE, PUMP_INLET_DIFF_PRESSURE),
			new OptionValueSet(PUMP_DIFF_PRESSURE, REMOTE_DIFFERENTIAL_PRESSURE),
			new OptionValueSet(REMOTE_PRESSURE_1, REMOTE_PRESSURE_2),
			new OptionValueSet(REMOTE_PRESSURE_2, REMOTE_PRESSURE_1),
			new OptionValueSet(REMOTE_DIFFERENTIAL_PRESSURE, PUMP_DIFF_PRESSURE) };

	/**
	 * Lists the unit names allowed for each sensor source. Speed, motor load, motor current and
	 * the other sensor accept only "%".
	 */
	private static OptionValueSet[] validSensorSourceAndSensorUnits = {
			new OptionValueSet(PUMP_INLET_PRESSURE, PRESSURE_HEAD_UNITS),
			new OptionValueSet(PUMP_INLET_DIFF_PRESSURE, PRESSURE_HEAD_UNITS),
			new OptionValueSet(PUMP_OUTLET_PRESSURE, PRESSURE_HEAD_UNITS),
			new OptionValueSet(PUMP_OUTLET_DIFF_PRESSURE, PRESSURE_HEAD_UNITS),
			new OptionValueSet(PUMP_DIFF_PRESSURE, PRESSURE_HEAD_UNITS),
			new OptionValueSet(REMOTE_PRESSURE_1, PRESSURE_HEAD_UNITS),
			new OptionValueSet(REMOTE_PRESSURE_2, PRESSURE_HEAD_UNITS),
			new OptionValueSet(REMOTE_DIFFERENTIAL_PRESSURE, PRESSURE_HEAD_UNITS),
			new OptionValueSet("FeedTankPressureLevel", CONSTANT_LEVEL_UNIT),
			new OptionValueSet("StorageTankPressureLevel", CONSTANT_LEVEL_UNIT),
			new OptionValueSet("PumpFlow", FLOW_UNITS), new OptionValueSet("RemoteFlow", FLOW_UNITS),
			new OptionValueSet("MediumTemperature", TEMPERATURE_UNITS),
			new OptionValueSet("ForwardTemperature", TEMPERATURE_UNITS),
			new OptionValueSet("ReturnTemperature", TEMPERATURE_UNITS),
			new OptionValueSet("RemoteDiffTemperature", TEMPERATURE_UNITS),
			new OptionValueSet("RemoteMediumTemperature1", TEMPERATURE_UNITS),
			new OptionValueSet("RemoteMediumTemperature2", TEMPERATURE_UNITS),
			new OptionValueSet("AmbientRoomTemperature", TEMPERATURE_UNITS),
			new OptionValueSet("AmbientOutdoorTemperature", TEMPERATURE_UNITS),
			new OptionValueSet("MotorWindingTemperature", TEMPERATURE_UNITS),
			new OptionValueSet("MotorBearingDE", TEMPERATURE_UNITS),
			new OptionValueSet("MotorBearingNDE", TEMPERATURE_UNITS),
			new OptionValueSet("Speed", PERCENT_UNITS),
			new OptionValueSet("MotorLoad", PERCENT_UNITS),
			new OptionValueSet("MotorCurrent", PERCENT_UNITS),
			new OptionValueSet("OtherSensor", PERCENT_UNITS) };

	/**
	 * Has one of two shapes. The String[] constructor fills key and values, while the String
	 * constructor fills measuredKey and measuredValue; the other pair stays null. Each table must
	 * therefore be searched through the fields its constructor sets, otherwise equals is called on
	 * null.
	 */
	private static class OptionValueSet {
		private String key;
		private String[] values;
		private String measuredKey;
		private String measuredValue;

		public OptionValueSet(String key, String[] values) {
			this.key = key;
			this.values = values;
		}
		
		public OptionValueSet(String key, String measuredValue) {
			this.measuredKey = key;
			this.measuredValue = measuredValue;
		}
	}

	private static boolean isInOptionValueSet(String key, String value, OptionValueSet[] optionValueSets) {
		OptionValueSet s = null;
		// The first entry with a matching key is used. A key with no entry returns true, while a
		// known key requires the value to appear in its list.
		for (OptionValueSet optionValueSet : optionValueSets) {
			if (optionValueSet.key.equals(key)) {
				s = optionValueSet;
				break;
			}
		}
		if (s != null) {
			for (String str : s.values) {
				if (str.equals(value)) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}

	private static void sortUnitOptionsByUnitClass(List<LdmOptionValue> units) {
		// For example, gpm, bar, oC and kPa have kinds 1, 0, 2 and 0, and kind-0 units are then
		// ordered by position, giving kPa, bar, gpm, oC. Every name must have a known kind, since
		// UNIT_KINDS is indexed by the kind. sortOptionValuesDefaultDisplayOrdering ensures this.
		Collections.sort(units, new Comparator<LdmOptionValue>() {

			@Override
			public int compare(LdmOptionValue lhs, LdmOptionValue rhs) {
				int lhsUnitKind = findUnitKindIndex(lhs);
				int rhsUnitKind = findUnitKindIndex(rhs);

				// For two units of the same kind, their positions inside that kind's array replace
				// the kind indices. All values are small and non-negative, so the subtraction
				// cannot overflow.
				if (lhsUnitKind == rhsUnitKind) { // two units belong to the same
													// class, compare within the class
					String[] profs = UNIT_KINDS[lhsUnitKind];
					lhsUnitKind = findUnitIndex(profs, lhs);
					rhsUnitKind = findUnitIndex(profs, rhs);
				}

				return lhsUnitKind - rhsUnitKind;
			}

		});
	}

	public static boolean isOptionValueListUnitNames(List<LdmOptionValue> options) {
		// An empty list counts as a list of unit names and returns true.
		boolean result = true;
		for (LdmOptionValue option : options) {
			if (findUnitKindIndex(option) == UNIT_KINDS.length) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Returns UNIT_KINDS.length (5) as the marker for a name that is not a known unit.
	 */
	private static int findUnitKindIndex(LdmOptionValue unit) {
		int result = 0;
		String name = unit.getName();
		for (; result < UNIT_KINDS.length; result++) {
			String[] units = UNIT_KINDS[result];
			for (String u : units) {
				if (u.equals(name)) {
					return result;
				}
			}
		}
		return result;
	}

	/**
	 * Returns units.length when the name is not in the array.
	 */
	private static int findUnitIndex(String[] units, LdmOptionValue unit) {
		String name = unit.getName();
		int result = 0;
		for (; result < units.length; result++) {
			if (units[result].equals(name)) {
				break;
			}
		}
		return result;
	}

	public static void sortOptionValuesDefaultDisplayOrdering(List<LdmOptionValue> options) {
		// If any option's name is not a known unit, the whole list is sorted by display text
		// instead.
		if (isOptionValueListUnitNames(options)) {
			sortUnitOptionsByUnitClass(options);
		} else {
			sortOptionValuesByDisplayName(R10KApplication.getInstance(), options);
		}
	}

	private static void sortOptionValuesByDisplayName(final Context context, List<LdmOptionValue> options) {
		Collections.sort(options, new Comparator<LdmOptionValue>() {

			@Override
			public int compare(LdmOptionValue lhs, LdmOptionValue rhs) {
				String lhsName = GuiWidget.mapOptionValueToString(context, lhs);
				String rhsName = GuiWidget.mapOptionValueToString(context, rhs);
				// String.compareTo is case-sensitive and compares UTF-16 code units, so uppercase
				// letters sort before lowercase ones.
				return lhsName.compareTo(rhsName);
			}
		});

	}

	public static boolean isRedwolfDevice(GeniDevice geniDevice) {
		// Compares unmasked values. Any family-38 device passes whatever its unit type, while
		// family 1 needs type 10.
		return (geniDevice != null && ((geniDevice.getUnit_familiy() == 1 && geniDevice
				.getUnit_type() == 10) || geniDevice.getUnit_familiy() == 38));
	}

	public static boolean isMagna1Device(GeniDevice geniDevice) {

		// Family 1 needs type 11 and family 38 needs type 2, the same pairs as isMagna1 without
		// its family-1, type-2 case.
		return (geniDevice != null && ((geniDevice.getUnit_familiy() == 1 && geniDevice
				.getUnit_type() == 11) || (geniDevice.getUnit_familiy() == 38 && geniDevice
				.getUnit_type() == 2)));
	}

	public static boolean isForcedLocalMode(final GuiContext gc) {
		boolean isForcedLocalMode = false;
		GeniDevice currentUnit = (GeniDevice) gc.getCurrentDevice();
		LdmMeasure showForcedLocalPopup = gc.getCurrentMeasurements().getMeasure(LdmUris.SHOW_LOCAL_POPUP);
		LdmMeasure p2CurrentMode = gc.getCurrentMeasurements().getMeasure(LdmUris.SOURCETOSETMODE);
		// Applies only to Red Wolf devices, with the popup flag at 1 and the source-to-set-mode
		// value at 2 after truncation. Either measure missing gives false.
		if (isRedwolfDevice(currentUnit) && showForcedLocalPopup != null && p2CurrentMode != null) {
			int popup_status = (int) showForcedLocalPopup.getScaledValue();
			int p2_mode = (int) p2CurrentMode.getScaledValue();
			if ((popup_status == 1) && (p2_mode == 2)) {
				isForcedLocalMode = true;
			}
		}
		return isForcedLocalMode;
	}

	public static boolean isForcedModeEnabled(final GuiContext gc) {
		boolean isForcedModeEnabled = false;
		GeniDevice currentUnit = (GeniDevice) gc.getCurrentDevice();
		LdmMeasure showForcedLocalPopup = gc.getCurrentMeasurements().getMeasure(LdmUris.SHOW_LOCAL_POPUP);
		LdmMeasure statusforcedmode = gc.getCurrentMeasurements().getMeasure(LdmUris.STATUS_FORCED_MODE);
		// Requires the popup flag at 1 and the forced-mode status at 1, and is limited to Red Wolf
		// devices like the local-mode check.
		if (isRedwolfDevice(currentUnit) && showForcedLocalPopup != null && statusforcedmode != null) {
			int popup_status = (int) showForcedLocalPopup.getScaledValue();
			int status_forced_mode = (int) statusforcedmode.getScaledValue();
			if ((popup_status == 1) && (status_forced_mode == 1)) {
				isForcedModeEnabled = true;
			}
		}
		return isForcedModeEnabled;
	}

	public static boolean isMultipumpolderversion(final GuiContext gc) {
		boolean ismultipumpolderversion = false;
		GeniDevice currentUnit = (GeniDevice) gc.getCurrentDevice();
		LdmMeasure oldermultipumpPopup = gc.getCurrentMeasurements().getMeasure(LdmUris.MULTIPUMP_OLDER_VERSION_POPUP);
		LdmMeasure supportemultipumpversion = gc.getCurrentMeasurements().getMeasure(LdmUris.MULTIPUMP_VALID_VERSION);
		// The valid-version measure must be mapped but its value is not read; the popup flag alone
		// decides.
		if (isRedwolfDevice(currentUnit) && oldermultipumpPopup != null && supportemultipumpversion != null) {
			int popup_status = (int) oldermultipumpPopup.getScaledValue();
			if (popup_status == 1) {
				ismultipumpolderversion = true;
			}
		}
		return ismultipumpolderversion;
	}

	/**
	 * Is the current Redwolf device a multi-pump product in slave mode?
	 */
	public static boolean isMultipumpSlave(final GuiContext gc) {
		boolean isMultipumpSlave = false;
		GeniDevice currentUnit = (GeniDevice) gc.getCurrentDevice();
		LdmMeasure m = gc.getCurrentMeasurements().getMeasure(LdmUris.IS_REDWOLF_MULTI_SLAVE_PUMP);
		// Requires a Red Wolf device whose slave flag truncates to 1; an unmapped flag gives
		// false.
		if (isRedwolfDevice(currentUnit) && m != null) {
			int isMultipumpSlaveVal = (int)m.getScaledValue();
			if ( isMultipumpSlaveVal == 1) {
				isMultipumpSlave = true;
			}
		}
		return isMultipumpSlave;
	}

	public static boolean isUserDefinedOperatingMode(final GuiContext gc) {
		boolean isUserDefinedOperatingMode = false;
		GeniDevice currentUnit = (GeniDevice) gc.getCurrentDevice();
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.OPERATINGMODE);
		int operatingMode = 0;
		// An unmapped operating mode counts as 0, so only a mapped numeric mode of 4 on a Red Wolf
		// device passes.
		if(measure != null)
		{
			operatingMode = (int)measure.getScaledValue();
		}

		if (isRedwolfDevice(currentUnit) && operatingMode == 4) {
			isUserDefinedOperatingMode = true;
		}
		return isUserDefinedOperatingMode;
	}

	public static boolean isHighFlowOccurs(final GuiContext gc) {
		boolean isHighFlowOccurs = false;
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.FLOW_SATURATION);
		int highFlowOccurs = 0;
		if(measure != null)
		{
			highFlowOccurs = (int)measure.getScaledValue();
		}

		// True only when the flow-saturation flag is mapped and truncates to exactly 1.
		if (highFlowOccurs == 1) {
			isHighFlowOccurs = true;
		}
		return isHighFlowOccurs;
	}

	public static boolean isAdvancedBoardPresent(final GuiContext gc) {
		boolean isAdvancedBoardPresent = false;
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.ADVANCED_FM_BOARD);
		int advancedFMBoardPresent = 0;
		if(measure != null)
		{
			advancedFMBoardPresent = (int)measure.getScaledValue();
		}

		if (advancedFMBoardPresent == 1) {
			isAdvancedBoardPresent = true;
		}
		return isAdvancedBoardPresent;
	}

	/**
	 * Reads the simple-board flag and returns true when that flag is 1.
	 */
	public static boolean isAdvancedBoardNotPresent(final GuiContext gc) {
		boolean isAdvancedBoardPresent = false;
		LdmMeasure measure = gc.getCurrentMeasurements().getMeasure(LdmUris.SIMPLE_FM_BOARD);
		int advancedFMBoardPresent = 0;
		if(measure != null)
		{
			advancedFMBoardPresent = (int)measure.getScaledValue();
		}

		if (advancedFMBoardPresent == 1) {
			isAdvancedBoardPresent = true;
		}
		return isAdvancedBoardPresent;
	}


	/**
	 * Check the current Controlmode of the product selected.
	 */
	public static int checkRequiredMode(final GuiContext gc) {
		int mode = 0;
		LdmValues currenSetmeasured = gc.getCurrentMeasurements();
		// A null snapshot yields 0, which checkDutyPointAsSetpoint reads as constant pressure.
		// X-Connect modules use their own control-mode measure, and the selected measure must be
		// mapped.
		if (currenSetmeasured != null) {
			mode = LdmUtils.isXConnect(currenSetmeasured) ? (int) currenSetmeasured.getMeasure(LdmUris.XCONNECT_CONTROLMODE).getScaledValue()
					: (int) currenSetmeasured.getMeasure(LdmUris.CONTROLMODE).getScaledValue();
		}
		return mode;
	}

	/**
	 * check for dutypoint check for both Constant pressure and Proportional pressure modes.
	 */
	public static boolean checkDutyPointAsSetpoint(final GuiContext gc) {
		int mode = checkRequiredMode(gc);
		return checkDutyPointAsSetpoint(gc, mode);
	}
	
	/**
	 * check for dutypoint check for both Constant pressure and Proportional pressure modes.
	 * Mode 0 is constant pressure, mode 1 is proportional pressure.
	 */
	public static boolean checkDutyPointAsSetpoint(final GuiContext gc, int mode){
		boolean dutyPointCheck = false;
		// Only modes 0 and 1 on Red Wolf products are considered, and the duty-point flag for that
		// mode must read 1.
		if ((mode == 0 || mode == 1) && isRedWolfProduct(gc.getCurrentMeasurements())) {
			LdmMeasure measure;
			if (mode == 0) {
				measure = gc.getCurrentMeasurements().getMeasure(LdmUris.DUTYPOINT_CHECK_DUTYPOINT_CONSTANT);
			} else {
				measure = gc.getCurrentMeasurements().getMeasure(LdmUris.DUTYPOINT_CHECK_DUTYPOINT_PROPORTIONAL);
			}
			if (measure != null && (int) measure.getScaledValue() == 1) {
				LdmMeasure tpmode = gc.getCurrentMeasurements().getMeasure(LdmUris.MAGNA1_MAGNA3_SAVER_IS_MULTIPUMP);
				// In constant-pressure mode on a multi-pump setup (flag nonzero), the multi-pump
				// mode must be mapped and must not be 3. Single pumps and proportional mode pass
				// on the duty-point flag alone. The multi-pump flag measure must be mapped.
				if (mode == 0 && (int) tpmode.getScaledValue() != 0) {
					LdmMeasure multipumpmode = gc.getCurrentMeasurements().getMeasure(LdmUris.TPMODEURI);
					if (multipumpmode != null && (int) multipumpmode.getScaledValue() != 3) {
						dutyPointCheck = true;
					}
				} else {
					dutyPointCheck = true;
				}
			}
		}
		return dutyPointCheck;
	}

	public static float fomateDouble(double value) {
		// English symbols guarantee a '.' separator that parseFloat accepts. The text keeps at
		// most nine fraction digits with half-even rounding, and the float then limits precision:
		// 0.1234567891 becomes "0.123456789", then about 0.12345679f.
		final DecimalFormat decimalFormat = new DecimalFormat("#.#########",
				new DecimalFormatSymbols(Locale.ENGLISH));
		return Float.parseFloat(decimalFormat.format(value));
	}

    public static boolean isMagna3Multipump(final GuiContext gc) {
        GeniDevice currentUnit = (GeniDevice) gc.getCurrentDevice();
        if (currentUnit == null) {
            return false;
        }
        // Masks to the low 8 bits so that a negative byte-sized type compares as 0-255.
        final int unit_type = (0xFF & currentUnit.getUnit_type());
        LdmMeasure multipumpMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.IS_REDWOLF_MULTIPUMP);
        LdmMeasure multiSlavePumpMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.IS_REDWOLF_MULTI_SLAVE_PUMP);
        int isMultipump = 0;
        int isMultipumpSlave = 0;
        // Unmapped flags count as 0. The slave flag alone is enough, while the master case also
        // needs unit type 10.
        if(multipumpMeasure != null) {
        	isMultipump = (int)multipumpMeasure.getScaledValue();
        }
        if (multiSlavePumpMeasure != null) {
        	isMultipumpSlave = (int)multiSlavePumpMeasure.getScaledValue();
        }
        //multipump slave flag = 1 or if it is master
        return (unit_type == 10 && isMultipump == 1) || isMultipumpSlave == 1;
    }

    public static boolean isMagna3Multi_Masterpump(final GuiContext gc) {
        GeniDevice currentUnit = (GeniDevice) gc.getCurrentDevice();
        if (currentUnit == null) {
            return false;
        }
        final int unit_type = (0xFF & currentUnit.getUnit_type());
        final int unit_family = (0xFF & currentUnit.getUnit_familiy());
        LdmMeasure multipumpMeasure = gc.getCurrentMeasurements().getMeasure(LdmUris.IS_REDWOLF_MULTIPUMP);
        int isMultipumpMaster = 0;
        if(multipumpMeasure != null) {
        	isMultipumpMaster = (int)multipumpMeasure.getScaledValue();
        }
        // Family 1 with type 10, where a multi-pump flag of 1, 2 or 5 counts as master.
        return  unit_family == 1 && unit_type == 10 && (isMultipumpMaster == 1 || isMultipumpMaster == 2
                || isMultipumpMaster == 5);
    }

    /**
     * This method will check whether the connected device is Magna1 Master or Slave.
     */
    public static int isMagna1MasterOrSlave(final GuiContext gc) {
        // Returns -1 when the measure is unmapped, and otherwise the truncated scaled value.
        int ismultipumpMasterOrSlave = -1; // NOTHING
        LdmMeasure ismultipumpmasterorslave = gc.getCurrentMeasurements().getMeasure(LdmUris.IS_MAGNA1_MULTIPUMP_MASTER_OR_SLAVE);
        if (ismultipumpmasterorslave != null) {
            ismultipumpMasterOrSlave = (int) ismultipumpmasterorslave.getScaledValue();
        }
        return ismultipumpMasterOrSlave;
    }

    public static boolean isMagna1SystemOrPump(final GuiContext gc) {
    	// Applies only to family 38 type 2, and compares the preference with PREFER_SYSTEM via
    	// equals.
    	if(isMagna1MultiPump(gc.getCurrentMeasurements())){
    		return (GuiWidget.SwitchDevicePreference.PREFER_SYSTEM).equals(gc.getSwitchDevicePreference());
    	}
		return false;
    }

    /**
     * Method to check if the dongle firmware version is matched with valid version.
     */
    public static boolean isDongleFirmwareVerionMatched(String version) {
        // Rejects "-", "" and any version without a dot.
        if (!version.equalsIgnoreCase("-") && !version.equalsIgnoreCase("") && version.contains(".")) {
            String[] versions = version.split("\\.");
            // MAX_VALUE stays when there are fewer than three parts, so a version such as "2.0"
            // passes the comparison below. A non-numeric major or minor part becomes 0.
            int major = Integer.MAX_VALUE, minor = Integer.MAX_VALUE, sub = Integer.MAX_VALUE;
            if (versions.length >= 3) {
                major = (isNumeric(versions[0])) ? Integer.valueOf(versions[0]) : 0;
                minor = (isNumeric(versions[1])) ? Integer.valueOf(versions[1]) : 0;
                if (isNumeric(versions[2])) {
                    sub = (isNumeric(versions[2])) ? Integer.valueOf(versions[2]) : 0;
                } else if (version.contains("(")) {
                    versions = versions[2].split("\\(");
                    if (versions.length > 0) {
                        sub = (isNumeric(versions[0].trim())) ? Integer.valueOf(versions[0].trim()) : 0;
                    }
                }
            }
            // Compares part by part against 2.0.9: "2.0.8" and "1.9.9" fail, while "2.0.9" and
            // "2.1.0" pass.
            if ((major < DONGLE_MAIN_VERSION))
                return false;
            else if ((major == DONGLE_MAIN_VERSION) && (minor < DONGLE_SUB_MAIN_VERSION))
                return false;
            else if ((major == DONGLE_MAIN_VERSION) && (minor == DONGLE_SUB_MAIN_VERSION) && (sub < DONGLE_SECONDARY_SUB_VERSION))
                return false;
            else
                return true;
        } else {
            return false;
        }

    }

    /**
     * Minimum dongle firmware version as major, minor and sub, used by
     * isDongleFirmwareVerionMatched.
     */
    private static final int DONGLE_MAIN_VERSION = 2;
    private static final int DONGLE_SUB_MAIN_VERSION = 0;
    private static final int DONGLE_SECONDARY_SUB_VERSION = 9;
    
	/**
	 * Unit-family values compared by the SP/LC232 and LC/LCD checks and by isGEP40Product(int,
	 * int).
	 */
	private static final int SPSERIES		= 46;
	private static final int LCSERIES		= 48;

	public static boolean isNumeric(String str) {
		// Matches an optional minus, digits and an optional fraction: "12", "-3" and "1.5" match,
		// while "", "1." and "+1" do not.
		return str.matches("-?\\d+(\\.\\d+)?"); // match a number with optional '-' and decimal.
	}

	public static String isMagna1SmallorLarge(LdmValues gCurrentMeasurement) {
		LdmMeasure m = gCurrentMeasurement.getMeasure(LdmUris.MAGNA1_OLD_CHECK);

		if (m != null) {
			// A lower-cased string value containing "_s" anywhere gives "small", any other mapped
			// value gives "large", and an unmapped measure gives "other".
			if (m.getStringValue().toLowerCase().contains("_s")) {
				return "small";
			} else {
				return "large";
			}

		}
		return "other";
	}


    public static boolean isMgeMultistageCore(LdmValues gc) {
		if (gc != null) {
			LdmMeasure uf = gc.getMeasure(LdmUris.UNIT_FAMILY);
			// Requires family 2 with type 7 plus a start-up guide value above 0; any missing
			// measure gives false.
			if (uf != null && (int) uf.getScaledValue() == 2) { // HM
				LdmMeasure ut = gc.getMeasure(LdmUris.UNIT_TYPE);
                if (ut != null && (int) ut.getScaledValue() == 7) { //MGE
                    LdmMeasure startUpGuide = gc.getMeasure(LdmUris.MGE_MULTISTAGE_CORE_STARTUP_GUIDE);
                    if (startUpGuide != null && (int) startUpGuide.getScaledValue() > 0) {
                        return true;
                    }
                }
			}
		}
		return false;
	}

    public static boolean validateMacID(String gfbDeviceMacId){
    	// Only the length is checked. A shorter non-empty ID is logged as a failure, while null or
    	// empty returns false without logging.
    	if(gfbDeviceMacId!= null && gfbDeviceMacId.length()>= 4){
    		return true;
    	}else{
    	    if (gfbDeviceMacId != null && !gfbDeviceMacId.isEmpty()) {
	    	Logger.INSTANCE.logFMUFailMessage("Invalid MAC ID", new Throwable("Invalid MAC ID: " + gfbDeviceMacId).fillInStackTrace());	
	    }
    	return false;
    	}
    }
	
	protected static boolean isOverVoltageAlarmEnabled(LdmValues gc) {
		LdmMeasure m = gc.getMeasure(LdmUris.OVER_VOLTAGE_CONFIG_ALARM_ENABLED);
		return m != null && (int) m.getScaledValue() != 0;
	}

	protected static boolean isOverVoltageWarningEnabled(LdmValues gc) {
		LdmMeasure m = gc.getMeasure(LdmUris.OVER_VOLTAGE_CONFIG_WARNING_ENABLED);
		return m != null && (int) m.getScaledValue() != 0;
	}

	protected static boolean isUnderVoltageAlarmEnabled(LdmValues gc) {
		LdmMeasure m = gc.getMeasure(LdmUris.UNDER_VOLTAGE_CONFIG_ALARM_ENABLED);
		return m != null && (int) m.getScaledValue() != 0;
	}

	protected static boolean isUnderVoltageWarningEnabled(LdmValues gc) {
		LdmMeasure m = gc.getMeasure(LdmUris.UNDER_VOLTAGE_CONFIG_WARNING_ENABLED);
		return m != null && (int) m.getScaledValue() != 0;
	}

	public static boolean getVoltageDetectionStatus(LdmValues gc) {
		// True only when all four voltage flags are mapped and nonzero after truncation.
		return isUnderVoltageAlarmEnabled(gc) && isUnderVoltageWarningEnabled(gc) && isOverVoltageAlarmEnabled(gc)
				&& isOverVoltageWarningEnabled(gc);
	}
	
	public static boolean isPhase3Connected(LdmValues gc){
		LdmMeasure numofPhaseConnected = gc.getMeasure(LdmUris.MAIN_ELECTRICAL_CONNECTED_PHASE);
		// The phase count is compared as a double, so only exactly 3 or 4 passes.
		if(numofPhaseConnected != null && (numofPhaseConnected.getScaledValue() == 3 || numofPhaseConnected.getScaledValue() == 4) ){
			return true;
		}
		return false;
	}
	
	public static boolean getDetectionStatus(LdmValues gc, LdmUri notification , LdmUri status) {
		// Both URIs go through isTrue, so an unmapped or truncated-zero value gives false.
		return isTrue(gc,notification)&&isTrue(gc,status);
	}
	
	
	
    /**
     * @return true for the LC/LCD, SP controller, Mixit, X-Connect and Scala1 modules
     */
    public static boolean isGEP40Product(int unit_family, int unit_type) {
        // The numeric counterpart of isGEP40Product(LdmValues), for callers that hold raw family
        // and type values instead of a measurement snapshot. Any family not listed falls through
        // to false.
        switch (unit_family) {
            case LCSERIES:
                return unit_type == 1 || unit_type == 2;
            case SPSERIES:
                return unit_type == 1 || unit_type == 2;
            case 47:
                return unit_type == 2;
            case 52:
	        return unit_type == 1;
	    case 57:
		return unit_type == 1;
            default:
                // This one was not a LC module
                break;
        }
        return false;
    }

	
	
}

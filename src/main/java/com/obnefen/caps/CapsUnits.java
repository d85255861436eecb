package com.obnefen.caps;

import android.util.Log;

import com.soldarel.go.R;
import com.obnefen.r10k.ldm.impl.UnitConversion;

/**
 * A class for holding CAPS units, and methods to get the correct string values.
 *
 */
public enum CapsUnits {
	/**
	 * val is the numeric code that asRestValue sends: 0 for default units, 3 for US units.
	 */
	UC_Default_Units(0),
	UC_US_Units(3);

	private final int val;
	private static final String TAG = "CapsUnits";

	private CapsUnits(int val) {
		this.val = val;
	}

	public int getVal() {
		return val;
	}

	/**
	 * String Value used by the Xml String to Server.
	 */
	public String asXmlServerValue() {
		if (this == UC_Default_Units)
			return "UC_Default_Units";
		if (this == UC_US_Units)
			return "UC_US_Units";
		// This fallback is reached only if a constant is added without its own branch.
		return "UC_Default_Units";
	}

	public int getStringId() {
		if (this == UC_Default_Units)
			return R.string.caps_general_units_default;
		if (this == UC_US_Units)
			return R.string.caps_general_units_us;
		return R.string.caps_general_units_default;
	}

	public String asRestValue() {
		// For example, UC_US_Units gives "3".
		return "" + val;
	}

	/**
	 * Get the string table entry for the FlowUnit for this unit type
	 */
	public int getFlowUnitStringId() {
		if (this == UC_Default_Units)
			return R.string.caps_general_units_default_flow;
		if (this == UC_US_Units)
			return R.string.caps_general_units_us_flow;
		return R.string.caps_general_units_default_flow;
	}

	/**
	 * Parse the double value according to the unit type.
	 * 
	 * @param flowReading
	 *            in this unit type
	 * @return the reading in default units
	 */
	public double parseFlowDouble(double flowReading) {
		// Default units are already the target unit, so the reading is returned unchanged.
		if (this == UC_Default_Units)
			return flowReading;
		if (this == UC_US_Units)
			return UnitConversion.convertValue("gpm", "m3/h", flowReading);

		Log.w(TAG, "the flow parsing for " + this + " unit was not successful!");
		return flowReading;
	}

	/**
	 * Get the string table entry for the FlowUnit for this unit type for ltr/sec
	 */
	public int getFlowLiterSecStringId() {
		if (this == UC_Default_Units)
			return R.string.ov_ltr_s;
		if (this == UC_US_Units)
			return R.string.caps_general_units_us_flow;
		Log.w(TAG, "the flow lit/sec unit string for " + this + " was not correctly setup");
		return R.string.ov_ltr_s;
	}

	/**
	 * Parse the double value according to the unit type to Ltr/Sec.
	 * 
	 * @param flowReading
	 *            in this unit type
	 * @return the reading in ltr/sec
	 */
	public double parseFlowDoubleLiterSec(double flowReading) {
		if (this == UC_Default_Units)
			return flowReading;
		// Converts gpm to l/s. Default-unit readings are taken as already in l/s.
		if (this == UC_US_Units)
			return UnitConversion.convertValue("gpm", "l/s", flowReading);

		Log.w(TAG, "the flow parsing for " + this + " unit was not successful!");
		return flowReading;
	}

	/**
	 * Get the string table entry for the HeadUnit for this unit type
	 */
	public int getHeadUnitStringId() {
		if (this == UC_Default_Units)
			return R.string.caps_general_units_default_head;
		if (this == UC_US_Units)
			return R.string.caps_general_units_us_head;
		return R.string.caps_general_units_default_head;
	}

	/**
	 * Parse the double value according to the unit type.
	 * 
	 * @param headReading
	 *            in this unit type
	 * @return the reading in default units
	 */
	public double parseHeadDouble(double headReading) {
		if (this == UC_Default_Units)
			return headReading;
		if (this == UC_US_Units)
			return UnitConversion.convertValue("ft", "m", headReading);

		Log.w(TAG, "the head parsing for " + this + " unit was not successful!");
		return headReading;
	}

	/**
	 * Get the string table entry for the PressureUnit for this unit type
	 */
	public int getPressureUnitStringId() {
		if (this == UC_Default_Units)
			return R.string.caps_general_units_default_pressure;
		if (this == UC_US_Units)
			return R.string.caps_general_units_us_pressure;
		Log.w(TAG, "the pressure unit for " + this + " was not found");
		// Unlike the other id getters, this falls back to 0 and not the default entry, so callers
		// must handle 0.
		return 0;
	}

	/**
	 * Parse the double value according to the unit type.
	 * 
	 * @param pressureReading
	 *            in this unit type
	 * @return the reading in default units
	 */
	public double parsePressureDouble(double pressureReading) {
		if (this == UC_Default_Units)
			return pressureReading;
		if (this == UC_US_Units)
			return UnitConversion.convertValue("psi", "bar", pressureReading);

		Log.w(TAG, "the pressure parsing for " + this + " unit was not succesfell!");
		return pressureReading;
	}
}

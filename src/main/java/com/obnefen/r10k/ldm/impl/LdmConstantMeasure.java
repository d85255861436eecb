/*
 * Presents the fixed value of a constant model node as an LdmMeasure. The scaled, raw, minimum,
 * maximum and rounded values all return that one number, and its display forms wrap it in a
 * DisplayMeasurement. There are no options, and the option value is null.
 */
package com.obnefen.r10k.ldm.impl;

import com.obnefen.r10k.geni.GeniUnitTable;
import com.obnefen.r10k.gui.DisplayMeasurement;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmMeasureUnit;
import com.obnefen.r10k.ldm.LdmNode;
import com.obnefen.r10k.ldm.LdmOptionValue;

import java.util.Collections;
import java.util.List;

public class LdmConstantMeasure implements LdmMeasure {

	protected final LdmNodeConstImpl mapping;
	protected final double value;

	public LdmConstantMeasure(LdmDevice device, LdmNodeConstImpl mapping) {
		// The device is only checked for null and is not kept.
		if (device == null || mapping == null)
			throw new IllegalArgumentException();
		this.mapping = mapping;
		// The constant is read from the node once here; later reads never go back to the node.
		this.value = mapping.value;
	}

	@Override
	public LdmMeasureUnit getUnit() {
		return GeniUnitTable.getLdmMeasureUnit(0);
	}

	@Override
	public LdmNode getModelNode() {
		return mapping;
	}

	@Override
	public List<LdmOptionValue> getAvailableOptions() {
		return Collections.emptyList();
	}

	@Override
	public double getScaledValue() {
		return value;
	}

	@Override
	public double getMinScaledValue() {
		return value;
	}

	@Override
	public double getMaxScaledValue() {
		return value;
	}

	/**
	 * Rounding ignores d and returns the constant, matching the single-point range reported above.
	 */
	@Override
	public double roundValue(double d) {
		return value;
	}

	@Override
	public String toString() {
		return mapping.getUri() + "= " + getStringValue();
	}

	/**
	 * The text is the display value followed directly by the display unit, with no separator.
	 */
	@Override
	public String getStringValue() {
		DisplayMeasurement value = getDisplayMeasurement();
		return value.displayValue() + value.displayUnit();
	}

	@Override
	public DisplayMeasurement getDisplayMeasurement() {
		return new DisplayMeasurement("", value);
	}

	@Override
	public DisplayMeasurement getDisplayMeasurementUnconverted() {
		return new DisplayMeasurement("", value);
	}

	/**
	 * Unlike the other display methods, this formats the value passed in, which shadows the field.
	 */
	@Override
	public DisplayMeasurement getDisplayMeasurement(double value) {
		return new DisplayMeasurement("", value);
	}

	@Override
	public double getRawValue() {
		return value;
	}

	@Override
	public LdmOptionValue getLdmOptionValue() {
		return null;
	}

	@Override
	public boolean isIntegerOnly() {
		return false;
	}

	@Override
	public boolean isOptionValue() {
		return false;
	}


}

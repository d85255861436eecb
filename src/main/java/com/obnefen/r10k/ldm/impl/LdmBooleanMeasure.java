/*
 * Wraps a fixed boolean as an LdmMeasure bound to a model node. True is reported as 1 and false as
 * 0 for both the scaled and the raw value, and the plain Boolean text is used for display. It
 * carries no options and no range.
 */
package com.obnefen.r10k.ldm.impl;

import com.obnefen.r10k.geni.GeniUnitTable;
import com.obnefen.r10k.gui.DisplayMeasurement;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmMeasureUnit;
import com.obnefen.r10k.ldm.LdmNode;
import com.obnefen.r10k.ldm.LdmOptionValue;

import java.util.Collections;
import java.util.List;

public class LdmBooleanMeasure implements LdmMeasure {

	protected final LdmNodeImpl mapping;
	private final boolean value;

	public LdmBooleanMeasure(LdmNodeImpl mapping,boolean value) {
		// A null node is rejected because getModelNode and toString rely on it.
		if (mapping == null)
			throw new IllegalArgumentException();
		this.mapping = mapping;
		this.value = value;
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
		return this.value ? 1 : 0;
	}

	@Override
	public String toString() {
		return mapping.getUri() + "= " + getStringValue();
	}

	@Override
	public String getStringValue() {
		return Boolean.toString(this.value);
	}

	@Override
	public DisplayMeasurement getDisplayMeasurement() {
		return new DisplayMeasurement(getStringValue());
	}
	@Override
	public DisplayMeasurement getDisplayMeasurementUnconverted() {
		return new DisplayMeasurement(getStringValue());
	}

	/**
	 * Formatting an arbitrary number is not supported for a boolean measure; any call throws.
	 */
	@Override
	public DisplayMeasurement getDisplayMeasurement(double value) {
		throw new IllegalArgumentException();
	}

	@Override
	public double getRawValue() {
		return value ? 1 : 0;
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

	/**
	 * Rounding ignores its argument and, like the minimum and maximum below, returns 0 whatever
	 * the stored value is.
	 */
	@Override
	public double roundValue(final double d) {
		return 0;
	}

	@Override
	public double getMinScaledValue() {
		return 0;
	}

	@Override
	public double getMaxScaledValue() {
		return 0;
	}

}

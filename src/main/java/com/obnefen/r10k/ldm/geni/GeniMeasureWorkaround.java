/*
 * A measure that carries a fixed scaled value supplied at construction, with no option value. The
 * second constructor reuses device, mapping and info from an existing measure, so only the value
 * changes.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.ldm.LdmOptionValue;

public class GeniMeasureWorkaround extends GeniMeasure {
	private final double scaledValue;

	public GeniMeasureWorkaround(GeniDevice device, GeniValue mapping, GeniInfoUnit info, double scaledValue) {
		super(device, mapping, info);
		this.scaledValue = scaledValue;
	}

	public GeniMeasureWorkaround(GeniMeasure orig, double scaledValue) {
		this(orig.device, orig.mapping, orig.info, scaledValue);
	}

	@Override
	public double getScaledValue() {
		return scaledValue;
	}

	/**
	 * Only the scaled value is stored, so the raw value is reported as 0 whatever scaledValue
	 * holds.
	 */
	@Override
	public double getRawValue() {
		return 0;
	}

	@Override
	public LdmOptionValue getLdmOptionValue() {
		return null;
	}
}

/*
 * Integer measure whose sign comes from a separate option measure. The value is negated when that
 * measure's option name is "negative", and this measure reports no option value of its own. The
 * minimum is 0 when the flag in newMeasures is true, otherwise the negated maximum.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;

public class GeniMeasureExternalSign extends GeniMeasureInteger {

	private final GeniMeasure signMeasure;
	private LdmValues newMeasures;
	public GeniMeasureExternalSign(GeniMeasureInteger valueFrom, GeniValue mapping,
			GeniMeasure signMeasure, LdmValues newMeasures) {
		super(valueFrom, mapping);
		this.signMeasure = signMeasure;
		this.newMeasures=newMeasures;
	}

	@Override
	public double getScaledValue() {
		if (isNegative())
			return -super.getScaledValue();
		else
			return super.getScaledValue();
	}

	@Override
	public  double getMinScaledValue() {
		if (LdmUtils.isTrue(newMeasures, LdmUris.REDWOLF_FE_SOFTVER_POSITIVE)) {
			return 0;
		} else {
			// For example a maximum of 100 gives a minimum of -100.
			return -super.getMaxScaledValue();
		}
	}
	public boolean isNegative() {
		if (signMeasure != null) {
			LdmOptionValue ov = signMeasure.getLdmOptionValue();
			if (ov != null) {
				// Compared ignoring case; a missing sign measure or option counts as positive.
				return "negative".equalsIgnoreCase(ov.getName());
			}
		}
		return false;
	}

	/**
	 * Signed values have no option values.
	 */
	@Override
	public LdmOptionValue getLdmOptionValue() {
		return null;
	}

}

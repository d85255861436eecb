package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.ldm.LdmMeasureUnit;

/**
 * A measure unit from the Geni unit table, kept together with its unit index in that table.
 */
public class geniMeasureUnit extends LdmMeasureUnit {

	private final int unitIndex;

	public geniMeasureUnit(int unitIndex, String shortName, String physicalEntity) {
		super(shortName, physicalEntity);
		this.unitIndex = unitIndex;
	}
}

/*
 * A measure that holds no value. The numeric and option getters throw NoDataAvailableException,
 * the string getter returns null, and the display shows only a unit sign. The second constructor
 * takes device, mapping and info from copyFrom.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.gui.DisplayMeasurement;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.impl.UnitConversion;

public class GeniMeasureNoData extends GeniMeasure {
	public GeniMeasureNoData(GeniDevice device, GeniValue mapping, GeniInfoUnit info) {
		super(device, mapping, info);
	}

	public GeniMeasureNoData(GeniDevice device, GeniMeasure copyFrom) {
		this(copyFrom.device, copyFrom.mapping, copyFrom.info);
	}

	@Override
	public LdmOptionValue getLdmOptionValue() {
		throw new NoDataAvailableException();
	}

	
	@Override
	public double getScaledValue() {
		throw new NoDataAvailableException();
	}
	
	@Override
	public double getRawValue() {
		throw new NoDataAvailableException();		
	}

	@Override
	public String getStringValue() {
		return null;
	}

	@Override
	public String toString() {
		return mapping.getUri() + ".NoData";
	}

		/**
		 * When unitConvert is set, the unit sign comes from UnitConversion.getPreferredUnit,
		 * called with the device's current UNIT_FAMILY measure. Otherwise it is the short name of
		 * metricLdmMeasureUnit. In both cases the no-data display shows a unit but no value.
		 */
		@Override
	protected DisplayMeasurement makeDisplayMeasurement(boolean unitConvert){
		if(unitConvert){
			LdmMeasure unusedMeasure = device.getCurrentMeasures().getMeasure(LdmUris.UNIT_FAMILY);
			String unitSign = UnitConversion.getPreferredUnit(device, metricLdmMeasureUnit, unusedMeasure);
			return new DisplayMeasurement.DisplayMeasurementNoData(unitSign); 
		} else {
			return new DisplayMeasurement.DisplayMeasurementNoData(metricLdmMeasureUnit.getShortName()); 
		}
	}
}

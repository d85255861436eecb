/*
 * Abstract base for one value read from a GENI device. It holds the device, the mapping node and
 * the scaling info, and from them derives the unit, value range, rounding, option list and display
 * form. Subclasses supply the value itself through getScaledValue and getLdmOptionValue. The
 * option list is cached per measure and rebuilt only when the device's current measure set reports
 * a new touch counter. makeDisplayMeasurement chooses between option text, an "other option"
 * marker, an invalid marker, or a number formatted with its unit.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.geni.GeniUnitTable;
import com.obnefen.r10k.gui.DisplayMeasurement;
import com.obnefen.r10k.ldm.LdmMeasure;
import com.obnefen.r10k.ldm.LdmMeasureUnit;
import com.obnefen.r10k.ldm.LdmNode;
import com.obnefen.r10k.ldm.LdmOptionValue;
import com.obnefen.r10k.ldm.LdmUris;
import com.obnefen.r10k.ldm.LdmUtils;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.geni.sl.SetpointLogic;
import com.obnefen.r10k.ldm.impl.UnitConversion;

import java.io.UnsupportedEncodingException;
import java.util.List;

public abstract class GeniMeasure implements LdmMeasure {

	public static final String UTF_8 = "UTF-8";
	protected final GeniDevice device;
	protected final GeniValue mapping;
	protected final GeniInfoUnit info;
	protected final LdmMeasureUnit metricLdmMeasureUnit;
	/**
	 * URIs whose option lists have one option removed in getAvailableOptions.
	 */
	protected static final String LIMIT_EXCEED_1 = "/Operation/limit_exc/1/source";
	protected static final String LIMIT_EXCEED_2 = "/Operation/limit_exc/2/source";
	
	protected static final LdmOptionValue NO_LDMOPTIONVALUE=new LdmOptionValue("", 0);
	public GeniMeasure(GeniDevice device,GeniValue mapping, GeniInfoUnit info) {
		super();
		// All three arguments are required.
		if(device==null||mapping==null||info==null){
			throw new IllegalArgumentException();
		}
		this.device = device;
		this.mapping = mapping;
		this.info = info;
		String uri = mapping.getUri();
		// For this one URI on such a device, with constant differential temperature active, unit
		// index 110 replaces the unit from info.
		if(LdmUtils.isRedwolfDevice(device) && uri.equalsIgnoreCase("/Pump/ref_norm_16") && SetpointLogic.isConstantDiffTemp())
			metricLdmMeasureUnit = GeniUnitTable.getLdmMeasureUnit(110);
		else
		metricLdmMeasureUnit = GeniUnitTable.getLdmMeasureUnit(info
				.getUnitIndex());
	}

	public LdmMeasureUnit getUnit() {
		return metricLdmMeasureUnit;
	}

	public LdmNode getModelNode() {
		return mapping;
	}

	/**
	 * Note: Returns a SCALED value. To calculate the actual returned value,
	 * multiply with metricLdmMeasureUnit.
	 */
	public double getMinScaledValue() {
		GeniValueAddress valueAddress = mapping.getValueAddress();
		int nibbleLength = valueAddress.getByteLength();
		// The minimum is the scaled form of raw 0.
		return info.asValue(0, nibbleLength, valueAddress.getDataClass());
	}

	/**
	 * Note: Returns a SCALED value. To calculate the actual returned value,
	 * multiply with metricLdmMeasureUnit.
	 */
	public double getMaxScaledValue() {
		int rawValue = GeniInfoUnit.getMaxRawValue(mapping.getValueAddress());

		GeniValueAddress valueAddress = mapping.getValueAddress();
		int nibbleLength = valueAddress.getByteLength();
		return info.asValue(rawValue, nibbleLength, valueAddress.getDataClass());
	}

	/**
	 * Rounds a scaled Genibus value to the nearest obtainable value (whole
	 * values, tenths, hundredths, etc. - depending on the scale factor).
	 * 
	 * @param approx
	 *            the scaled Genibus value to round
	 * @return the scaled Genibus value rounded to the nearest obtainable
	 *         (written) value.
	 */
	public double roundValue(double approx) {
		GeniValueAddress valueAddress = mapping.getValueAddress();
		// The class is masked to 0..255 here, while the min and max methods pass the signed byte.
		int dataClass = valueAddress.getDataClass() & 0xFF;
		int nibbleLength = valueAddress.getByteLength();

		// Encoding and then decoding snaps the input onto a value the encoding can hold.
		long encodedValue = info.encodeValueAsBits(approx, nibbleLength,
				dataClass);
		return info.asValue((int) encodedValue, nibbleLength, dataClass);
	}

	public boolean isOptionValue() {
		return !mapping.getOptions().isEmpty();
	}

	/**
	 * my_tc starts at 0, so the null check on the cache is also needed to force the first build.
	 */
	private long my_tc;
	private List<LdmOptionValue> optionValueCache;


	public List<LdmOptionValue> getAvailableOptions() {
		LdmValues currentMeasures = device.getCurrentMeasures();
		long tc=currentMeasures.getTouchCounter();
		if(tc!=my_tc||optionValueCache==null){
			my_tc=tc;
			
			GeniOptionValueDCDFilter dcd= new GeniOptionValueDCDFilter(currentMeasures, device);
			// Uses the DCD-based filter when the device supports it, otherwise the generic filter
			// keyed by family, type and version.
			if(dcd.usesDCD()){
				optionValueCache = dcd.filterOptionValueSet(mapping);
			}else{
				optionValueCache = GeniOptionValueFilter.filterOptionValueSet(mapping, currentMeasures,device.getUnit_familiy(), device.getUnit_type(), device.getUnit_version());
			}
			
			String uri = mapping.getUri();
			if (uri.equals(LIMIT_EXCEED_1)
					|| uri.equals(LIMIT_EXCEED_2)) {
				LdmOptionValue ambientOutdoorTemp = new LdmOptionValue(
						"AmbientOutdoorTemperature", 89);
				// Relies on LdmOptionValue equality to find the entry with that name and value.
				if (optionValueCache.contains(ambientOutdoorTemp))
					optionValueCache.remove(ambientOutdoorTemp);
			}
			
			// For family 1 and type 10, the two analog source URIs get a further filtering pass.
			if(device.getUnit_familiy() == 0x01 && device.getUnit_type() == 0x0A && 
					 (LdmUris.ANALOG_SOURCE1.equals(mapping) || LdmUris.ANALOG_SOURCE2.equals(mapping))) {
				optionValueCache = GeniOptionValueFilter.removeOptionMagna(optionValueCache);
			}
		}
		// The cached list itself is returned, so callers share it until the next rebuild.
		return optionValueCache;
	}
	
	/**
	 * 
	 * @return the available option matching the raw value, or a default
	 *         option value if none matches.
	 */
	protected final LdmOptionValue getLdmOptionValueImpl(int rawValue) {
		// The first option with an equal value wins; otherwise the filter builds a default from
		// the raw value.
		List<LdmOptionValue> availableOptions = getAvailableOptions();
		for (LdmOptionValue v : availableOptions) {
			if (v.getValue() == rawValue) {
				return v;
			}
		}
		return GeniOptionValueFilter.makedefaultOptionValue(device.getCurrentMeasures(),  mapping, availableOptions, rawValue);
	}

	@Override
	public String toString() {
		return mapping.getUri() + "= " + getStringValue();
	}

	public String getStringValue() {
		 DisplayMeasurement m = getDisplayMeasurement();
		 return m.displayValue()+ m.displayUnit();
	}

	public final DisplayMeasurement getDisplayMeasurement() {
		return makeDisplayMeasurement(true);
	}
	public DisplayMeasurement getDisplayMeasurementUnconverted(){
		return makeDisplayMeasurement(false);
	}

	protected DisplayMeasurement makeDisplayMeasurement(boolean useUnitPrefs) {
		// Order matters: a matching option comes first, and the "other option" marker is used only
		// when getLdmOptionValue returns null while options exist.
		LdmOptionValue optionValue = getLdmOptionValue();
		if (optionValue != null) {
			return new DisplayMeasurement(optionValue);
		} else if (!getAvailableOptions().isEmpty()) {
			return DisplayMeasurement.OTHER_OPTION_DISPLAYMEASUREMENT;
		} else if (info == GeniInfoUnit.INVALID) {
			return DisplayMeasurement.INVALID_DISPLAYMEASUREMENT;
		} else {
			double scaledValue = getScaledValue();
			// A unit with no short name falls through to a plain number with an empty label.
			if (metricLdmMeasureUnit != null
					&& metricLdmMeasureUnit.getShortName() != null) {
				GeniValueAddress valueAddress = mapping.getValueAddress();
				int chars = info.getMaximumFractionDigits(valueAddress
						.getByteLength());
				
				if(useUnitPrefs){
					// With useUnitPrefs, the value is converted to the user's preferred unit with
					// help from the device's unit family measure.
					LdmMeasure unitFamily = device.getCurrentMeasures().getMeasure(LdmUris.UNIT_FAMILY);
					return UnitConversion.makeDisplayMeasurementUsingPreferredUnit(device, metricLdmMeasureUnit, scaledValue, chars, unitFamily);
				}else{
					return UnitConversion.makeDisplayMeasurementUnconverted(metricLdmMeasureUnit, scaledValue, chars);
				}
			}
			return new DisplayMeasurement("", scaledValue);
		}
	}

	/**
	 * Get a DisplayMeasurement for the specified scaledValue assuming that the
	 * measurement has the same decimal/unit correction factors as the current
	 * value.
	 * 
	 * @param scaledValue
	 *            The scaled Genibus value of the measurement.
	 */
	public DisplayMeasurement getDisplayMeasurement(double scaledValue) {
		if (info == GeniInfoUnit.INVALID) {
			return DisplayMeasurement.INVALID_DISPLAYMEASUREMENT;
		} else {
			if (metricLdmMeasureUnit != null
					&& metricLdmMeasureUnit.getShortName() != null) {
				GeniValueAddress valueAddress = mapping.getValueAddress();
				int chars = info.getMaximumFractionDigits(valueAddress
						.getByteLength());
				// A unit whose short name is "m" always gets 2 fraction digits; other units use
				// the digits from info.
				int length = metricLdmMeasureUnit.getShortName().toString()
						.equalsIgnoreCase("m") ? 2 : chars;
				LdmMeasure unitFamily = device.getCurrentMeasures().getMeasure(LdmUris.UNIT_FAMILY);
				return UnitConversion.makeDisplayMeasurementUsingPreferredUnit(
						device, metricLdmMeasureUnit, scaledValue, length, unitFamily);
			}
			return new DisplayMeasurement("", scaledValue);
		}
	}

	/**
	 * Stops at the first zero byte, so {'a','b',0,'c'} gives "ab"; without a zero the whole array
	 * is used.
	 */
	public static String makeString(byte[] value) {
		int len=0;
		for ( len=0; len<value.length; len++) {
			if(value[len]==0){
				break;
			}
		}
		String string;
		try {
			string = new String(value,0,len, UTF_8);
		} catch (UnsupportedEncodingException e) {
			string = "Missing " + UTF_8;
		}

		return string;
	}

	/**
	 * Defaults to false; GeniMeasureInteger computes it from its scaling.
	 */
	public boolean isIntegerOnly() {
		return false;
	}
}

/*
 * A measure whose payload is text, not a number. The text is given directly or decoded from a
 * zero-terminated byte array. Numeric getters throw NoDataAvailableException, there is no option
 * value, and empty text displays as NONE_DISPLAYMEASUREMENT.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.gui.DisplayMeasurement;
import com.obnefen.r10k.ldm.LdmOptionValue;

import java.io.UnsupportedEncodingException;

public class GeniMeasureString extends GeniMeasure {
	public final static String UTF_8 = "UTF-8";
	private final String data;

	public GeniMeasureString(GeniDevice device, GeniValue mapping, GeniInfoUnit info, String data) {
		super(device, mapping, info);
		this.data = data;
	}

	public GeniMeasureString(GeniDevice device, GeniValue mapping, GeniInfoUnit info, byte[] array) {
		this(device, mapping, info, makeString(array));
	}

	/**
	 * Scans up to the first zero byte, or to the end of the array, and decodes only the bytes
	 * before it as UTF-8. For example, {0x41, 0x42, 0, 0x43} yields "AB". An empty array or a
	 * leading zero gives "". If the charset were unsupported, the fallback text would be returned.
	 */
	public static String makeString(byte[] array) {
		int end = 0;
		while (end < array.length && array[end] != 0)
			end++;

		String retval = "Missing UTF-8";
		try {
			retval = new String(array, 0, end, UTF_8);
		} catch (UnsupportedEncodingException ignore) {}

		return retval;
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
		return data;
	}

	@Override
	public LdmOptionValue getLdmOptionValue() {
		return null;
	}

	@Override
	protected DisplayMeasurement makeDisplayMeasurement(boolean unitConvert) {
		// Empty text is mapped to the shared NONE display and not to a blank DisplayMeasurement.
		if(data.length() == 0){
			return DisplayMeasurement.NONE_DISPLAYMEASUREMENT;
		} else {
			return new DisplayMeasurement(data);
		}
	}
}

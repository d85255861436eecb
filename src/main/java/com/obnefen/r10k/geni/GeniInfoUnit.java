package com.obnefen.r10k.geni;

import com.obnefen.r10k.exception.OutOfBundsValueException;
import com.obnefen.r10k.ldm.geni.GeniValueAddress;
import com.obnefen.r10k.ldm.impl.BitMathUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Scaling/unit specification for ldm items.
 */
public class GeniInfoUnit {
	/**
	 * Extended-precision units with unit index 0, which asValue and encodeValueAsBits treat as raw
	 * unscaled values. These four compare equal under equals because vi and extended are not
	 * compared.
	 */
	public static final GeniInfoUnit UNSCALED_VI_1 = new GeniInfoUnit(0, true, 0);
	public static final GeniInfoUnit UNSCALED_VI_0 = new GeniInfoUnit(0, false, 0);
	public static final GeniInfoUnit STRING = new GeniInfoUnit(0, true, 0);
	public static final GeniInfoUnit BCD = new GeniInfoUnit(0, true, 0);
	public static final GeniInfoUnit INVALID = new GeniInfoUnit(0, true, 0);
    
	private final boolean vi;
	final int unitIndex;
	final int zero;
	final int range;
	final boolean extended;
	
	/**
	 * Represents the unit part of INFO, range part and zero offset;
	 * user for decoding, presenting and modifying values of scaled ldm items.
	 * 
	 * @param unitIndex   Index into the {@link GeniUnitTable} - with value for e.g. pascal
	 * @param zero          Offset value 
	 * @param range         Range of the scaling; must not be zero.
	 */
	public GeniInfoUnit(int unitIndex, boolean vi, int zero, int range) {
		// A zero range is allowed only through the extended constructor, where it goes with
		// extended precision.
		if (range == 0) {
			throw new IllegalArgumentException("Trying to make scaled item with range of zero - would lead to div-by-zero..");
		}
		this.vi = vi;
		this.unitIndex = unitIndex;
		this.zero = zero;
		this.range = range;
		this.extended = false;
	}
	
	/**
	 * Represents the unit part of INFO for extended precision items;
	 * user for decoding, presenting and modifying values of ldm items.
	 * 
	 * @param unitIndex   Index into the {@link GeniUnitTable} - with value for e.g. pascal
	 * @param zero          Offset value 
	 */
	public GeniInfoUnit(int unitIndex, boolean vi, int zero) {
		this.vi = vi;
		this.unitIndex = unitIndex;
		this.zero = zero;
		// The decoding path is chosen by extended, not by this range; getRange reports 0 for
		// extended units.
		this.range = 0;
		this.extended = true;
	}
	
	/**
	 * @return Index into the {@link GeniUnitTable} - with strings for e.g. pascal
	 */
	public int getUnitIndex() {
		return unitIndex;
	}
	
	/**
	 * Returns the zero offset value. 
	 */
	public int getZero() {
		return zero;
	}
	
	/** 
	 * @return Range of the scaling; 0 for extended precision.
	 */
	public int getRange() {
		return range;
	}
	
	/**
	 * Whether extended precision is in effect, i.e. values are not scaled by a range.
	 */
	public boolean isExtended() {
		return extended;
	}
	
	/**
	 * @return The VI bit of the INFO.
	 */
	public boolean isVi() {
		return vi;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + range;
		result = prime * result + unitIndex;
		result = prime * result + zero;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		GeniInfoUnit other = (GeniInfoUnit) obj;
		if (range != other.range)
			return false;
		if (unitIndex != other.unitIndex)
			return false;
		if (zero != other.zero)
			return false;
		return true;
	}
	
	public String toString() {
        return "unitIdx=" + unitIndex + ",zero=" + zero +
            (extended ? ",extended" : ",range=" + range) +
            (isVi() ? ",vi=1" : ",vi=0");
	}
	
	public double asValue(int rawValue, int byteLength, int appClass) {

        // Unit index 0 takes priority over extended and range. The raw bits are read as unsigned
        // 32-bit, so -1 gives 4294967295.
        if (unitIndex == 0) {
            // Unscaled value:
            return (long) rawValue & 0xFFFFFFFFL;

        } else if (extended) {
            // extended precision

            switch (byteLength) {
                case 1: return extendedPrecision8int(rawValue);
                case 2: return extendedPrecision16(rawValue);
                case 3: return extendedPrecision24(rawValue);
                case 4: return extendedPrecision32(rawValue);
            }

        } else {
            // ordinary scaling 
            switch (byteLength) {
                case 1: return scaledValue8((byte) rawValue);
                case 2: 
                    // Data classes 7 and above scale over 65534 steps instead of 65024
                    if (appClass >= 0x07) {
                        return scaledValue16_highclass(rawValue );
                    } else {
                        return scaledValue16_lowclass(rawValue );
                    }
                case 4: return scaledValue32(rawValue);
        	}
        }

        // Reached for byte lengths without a case, e.g. 3 for a scaled unit or 5 for any unit.
        throw new IllegalStateException(this.toString() + " - for value of length " + byteLength);
    }

    public double asValue16(int ubit16Val) {
        if (extended) {
            // extended precision
            return extendedPrecision16(ubit16Val);
        } else {
            return scaledValue16_lowclass(ubit16Val);
        }
    }

    public double asValue8(byte val) {
        if (extended) {
            // extended precision
            return extendedPrecision8(val);
        } else {
            return scaledValue8(val);
        }
    }

    public double scaledValue8(byte val) {
        int valUBit8 = (val & 0xFF);
        // Raw 0..254 spans zero..zero+range before the unit scale. For example, range 100, zero 0
        // and raw 127 give 50.0.
        double value = ((double) (valUBit8 * range) / 254) + (zero);
        return value * GeniUnitTable.getUnitDoubleScale(unitIndex);
    }

    public double scaledValue16(byte msb, byte lsb) {
        return scaledValue16_lowclass( ((msb &  0xFF) << 8) | (lsb & 0xFF) );
    }

    public double scaledValue32(int ubitVal) {
        // Widened to long before multiplying so the product with range does not wrap at 32 bits.
        long valUBit32 = (long) ubitVal & 0xFFFFFFFFL;
        double value = ((double) (valUBit32 * range) / 4294967294L) + (zero);
        return value * GeniUnitTable.getUnitDoubleScale(unitIndex);
    }

    public double scaledValue16_lowclass(int ubit16Val ) {
        int valUBit16 = ubit16Val & 0xFFFF;
        // 65024 is 254*256, so the full 16-bit range keeps the 8-bit step count of 254 per top
        // byte.
        double value = ((double) (valUBit16 * range) / 65024) + (zero);
        return value * GeniUnitTable.getUnitDoubleScale(unitIndex);
    }

    public double scaledValue16_highclass(int ubit16Val) {
        int valUBit16 = ubit16Val & 0xFFFF;
        double value = ((double) (valUBit16 * range) / 65534) + (zero);
        return value * GeniUnitTable.getUnitDoubleScale(unitIndex);
    }
	
    private long fromScaledValue32(double scaled) {
        double unitScale = GeniUnitTable.getUnitDoubleScale(unitIndex);
        // Inverse of scaledValue32, rounded to the nearest step. A negative result is rejected
        // later by encodeValueAsBits.
        return Math.round(((scaled / unitScale) - (zero)) * 4294967294d / range);
    }

    private long fromScaledValue16_lowclass(double scaled) {
        double unitScale = GeniUnitTable.getUnitDoubleScale(unitIndex);
        return Math.round(((scaled / unitScale) - (zero)) * 65024d / range);
    }

    /**
     * The opposite scaling to {@link #scaledValue16_highclass(int)}
     */
    private long fromScaledValue16_highclass(double scaled) {
        double unitScale = GeniUnitTable.getUnitDoubleScale(unitIndex);
        return Math.round(((scaled / unitScale) - (zero)) * 65534d / range);
    }

    private long fromScaledValue8(double scaled) {
        double unitScale = GeniUnitTable.getUnitDoubleScale(unitIndex);
        return Math.round(((scaled / unitScale) - (zero)) * 254d / range);
    }

    public double extendedPrecision8(byte val) {
        return extendedPrecision8int(val & 0xFF);
    }

    private double extendedPrecision8int(int unsignedVal) {
        double val = unsignedVal;
        double unitScale = GeniUnitTable.getUnitDoubleScale(unitIndex);
        // There is no range division: each raw step is one unit-scale step above zero. For
        // example, zero 10 and raw 5 give 15 times the unit scale.
        return (val + (zero)) * unitScale;
    }

    public double extendedPrecision16( int ubit16Val) {
        int val = (ubit16Val & 0xFFFF);
        return extendedPrecision8int(val);
    }

    public double extendedPrecision24(int val16) {
        int val24 = val16 & 0x00FFFFFF;
        double unitScale = GeniUnitTable.getUnitDoubleScale(unitIndex);
        // For 3 bytes the zero offset counts in steps of 256 raw units. For example, zero 2 and
        // raw 16 give 528 times the unit scale.
        return (val24 + zero * 256) * unitScale;
    }

    public double extendedPrecision32(long val) {
        double hack = 0x00000000FFFFFFFFL & val;
        double unitScale = GeniUnitTable.getUnitDoubleScale(unitIndex);

        // A zero of 0xFFFF marks the bits as an IEEE float
        if (zero == 0xFFFF) {
            // Only the low 32 bits of val are reinterpreted as a float before the unit scale is
            // applied.
            float dbl = Float.intBitsToFloat((int) val);
            return dbl * unitScale;
        } else {
            // Here zero counts in steps of 65536 raw units. For example, zero 1 and raw 0 give
            // 65536 times the unit scale.
            return (hack + ((long) zero * 65536l)) * unitScale;
        }
    }

    /**
     * Converts a value to its encoded byte sequence for LDM values.
     * @param newValue The value as shown to the user.
     * @param bytelength How many bytes in the GENI telegram. This is of course usually accessible by calling {@link GeniValueAddress#getByteLength()}
     */
    public byte[] makeBytesFromScaled(double newValue, int bytelength, int dataClass) throws OutOfBundsValueException {
    	byte[] remote = new byte[bytelength];

    	makeBytesFromScaled(newValue, remote, dataClass);

    	return remote;
    }
	public void makeBytesFromScaled(double newValue, byte[] remote, int dataClass) throws OutOfBundsValueException {
        // The array length sets the encoding width and the range check.
        long asVal = encodeValueAsBits(newValue, remote.length, dataClass);
        BitMathUtils.toBytes(asVal, remote);
	}
	
	/**
	 * Encodes a value as the raw bits of an item of the given byte length;
	 * the opposite of {@link #asValue(int, int, int)}.
	 */
	public long encodeValueAsBits(double newValue, int bytelength, int dataClass) {
		long asVal;
		if(unitIndex == 0) {
			// The cast truncates toward zero, so fractions are dropped, not rounded.
			asVal = (long) (newValue); 
		} else if (extended) {
			/*
			 * NOTE: this is not an exact reverse of extendedPrecision*:
			 * the unscaled value is rounded and the zero offset subtracted.
			 */
			long valPrime = zero;
			// Zero is shifted the same way as in extendedPrecision24/32, so subtracting it undoes
			// the offset. For example, 4 bytes with zero 1 give valPrime 65536.
			if (bytelength == 4) {
				valPrime = ((long) zero) * 256l * 256l;
			} else if (bytelength == 3) {
				valPrime = ((long) zero) * 256l;
			}
			

	        double unitScale = GeniUnitTable.getUnitDoubleScale(unitIndex);
	        
	        // A zero of 0xFFFF marks the bits as an IEEE float
			if (bytelength == 4 && zero == 0xFFFF) {
				float asFloat = (float) (newValue / unitScale);
				// Masked so that the float bits form a non-negative long and negative floats pass
				// the check below.
				asVal = (long) Float.floatToIntBits(asFloat) & 0xFFFFFFFFl;
			} else {
				asVal = Math.round(newValue / unitScale) - valPrime;
			}
		} else {
            if (bytelength == 1) {
            	asVal = fromScaledValue8(newValue);
            } else if (bytelength == 2) {
            	if(dataClass < 0x07) {
            		asVal = fromScaledValue16_lowclass(newValue);
            	} else {
            		asVal = fromScaledValue16_highclass(newValue);
            	}
            } else if (bytelength == 4) {
            	asVal = fromScaledValue32(newValue);
            } else {
            	throw new OutOfBundsValueException("Cannot encode value " + newValue + " as bytes using info=" + this.toString() + ". Got bytelength=" + bytelength);
            }
		}
        
        // Any negative result, such as a value below the zero offset, raises
        // OutOfBundsValueException.
        if (asVal < 0) {
        	throw new OutOfBundsValueException("Cannot encode value " + newValue + " as bytes using info=" + this.toString() + ". Got bits=" + asVal);
        }
        
        return asVal;
	}

	/**
     * Scales the unit scale based on the range/number of bytes to decide how many digits after the comma to keep.
     * (Returning 6 base 10 digits at most).  
	 */
    public int getMaximumFractionDigits(int byteLength) {
    	return getMaximumFractionDigits(byteLength, 1d);
    }
    
    
    /**
     * Scales the unit scale times the given factor based on the range/number of bytes to decide how many digits after the comma to keep.
     * (Returning 6 base 10 digits at most).  
	 */
	public int getMaximumFractionDigits(int byteLength, double scaleFactor) {
        double effectinfactor = GeniUnitTable.getUnitDoubleScale(unitIndex) * scaleFactor;
        if (!extended) {
            // A scaled item steps by range/255 per raw step, and by a further 1/256 when it has
            // more than one byte.
            effectinfactor *= (double) range / 255d;
            if (byteLength > 1) {
                effectinfactor /= 256d;
            }
        }

        // Example: unit scale 1, range 1 and 2 bytes give about 1.53e-5. That is multiplied by 10
        // four times before it passes 0.11, giving 4 digits.
        int maxFractionDigits = 0;
        if (effectinfactor < 0.0000001) {
            // almost infinity
            return 6;
        }
        while (effectinfactor < 0.11d) {
            effectinfactor *= 10;
            maxFractionDigits++;
        }
        return maxFractionDigits;
    }
	
	
    /**
     * Creates the JSON form of this unit, as read by {@link #parseFromJson(JSONObject)}.
     * @throws JSONException 
     */
    public JSONObject getJsonObject() throws JSONException {
    	
		JSONObject dataFormatJsonObject = new JSONObject();
        // Keys are written only when they differ from what parseFromJson gets for a missing key
        // (optInt gives 0), so parsing the result gives an equal unit.
        if (vi) {
        	dataFormatJsonObject.put("vi", 1);
        }
        
		dataFormatJsonObject.put("unit", unitIndex);
		if (zero != 0) {
			dataFormatJsonObject.put("zero", zero);
		}
		if (!extended) {
			dataFormatJsonObject.put("range", range);	
		}
		
		return dataFormatJsonObject;
    }
    
    
	/**
	 * For iterating, signalling choice/selection or composing intervals you sometimes need to know the top value of an LDM item.
	 * @return The raw max value. Returns -2 for data classes above 13.
	 */
	public static int getMaxRawValue(GeniValueAddress gva) {
		// Examples: below class 7, 1 byte gives 254 and 2 bytes give 0xFEFF (65279).
		if (gva.getDataClass() < 7) {
            // the top byte goes to 2**8 - 2
            long interum = 254L;
            int byteLength = gva.getByteLength();
            while (--byteLength > 0) {
            	interum = (interum << 8) | 0xFFL;
            }
            return (int) interum;
		} else if (gva.getDataClass() <= 13) {
            // the top two bytes go to 2**16 - 2
            long interum = 65534L;
            int byteLength = gva.getByteLength();
            // Examples: 2 bytes give 65534, and a 1-byte item also gives 65534 because the loop
            // body does not run.
            while ((byteLength -= 2) > 0) {
                interum = (interum << 16) | 0xFFFFL;
            }
            return (int) interum;
    	} else {
    		// other data classes
            return -2;
    	} 
	}
    
    
    public static GeniInfoUnit parseFromJson(JSONObject o) {
		int unit = o.optInt("unit");
		boolean vi = o.optInt("vi") != 0;
		int zero = o.optInt("zero");
		int range = o.optInt("range");
	
		// A missing, zero or negative range gives an extended unit, since the scaled constructor
		// rejects zero.
		if (range > 0) {
			return new GeniInfoUnit(unit, vi, zero, range);
		} else {
			return new GeniInfoUnit(unit, vi, zero);
		}
    }
}

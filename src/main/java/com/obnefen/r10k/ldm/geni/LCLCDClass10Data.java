/*
 * Reads typed fields out of class 10 values held in an LdmValues set. Each helper looks the value
 * up by URI and, when it is a GeniClass10ValueType, passes the byte and bit offsets to the
 * matching getter; for a missing value or one of another type it returns a default instead of
 * throwing.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.ldm.LdmUri;
import com.obnefen.r10k.ldm.LdmValue;
import com.obnefen.r10k.ldm.LdmValues;
import com.obnefen.r10k.ldm.impl.LdmUriImpl;

/**
 * Geni Class 10 helpers.
 */
public class LCLCDClass10Data
{

    public static boolean getUINT8Boolean(LdmValues values, LdmUri u, int byteOffset, int bitOffset)
	{
        LdmValue value = values.getValue(u);
        if (value instanceof GeniClass10ValueType)
		{
			GeniClass10ValueType g10v = (GeniClass10ValueType) value;
			return g10v.getUINT8Boolean(byteOffset, bitOffset);
		}
		// A missing value and a cleared bit both give false, so callers cannot tell them apart.
		return false;
	}

    public static int getUINT8Bit(LdmValues values, LdmUri u, int byteOffset, int bitOffset) {
        LdmValue value = values.getValue(u);
        if (value instanceof GeniClass10ValueType) {
            GeniClass10ValueType g10v = (GeniClass10ValueType) value;
            return g10v.getUINT8Bit(byteOffset, bitOffset);
        }
        // The numeric getters fall back the same way: getUINT16 on a URI with no value returns 0
        // instead of failing.
        return 0;
    }

    public static int getUINT8(LdmValues values, LdmUri u, int byteOffset, int bitOffset)
	{
        LdmValue value = values.getValue(u);
        if (value instanceof GeniClass10ValueType)
		{
			GeniClass10ValueType g10v = (GeniClass10ValueType) value;
			return g10v.getUINT8(byteOffset, bitOffset);
		}
		return 0;
	}

    public static int getUINT16Bit(LdmValues values, LdmUri u, int byteOffset, int bitOffset) {
        LdmValue value = values.getValue(u);
        if (value instanceof GeniClass10ValueType) {
            GeniClass10ValueType g10v = (GeniClass10ValueType) value;
            return g10v.getUINT16Bit(byteOffset, bitOffset);
        }
        return 0;
    }

    public static int getUINT16(LdmValues values, LdmUri u, int byteOffset, int bitOffset)
	{
        LdmValue value = values.getValue(u);
        if (value instanceof GeniClass10ValueType)
		{
			GeniClass10ValueType g10v = (GeniClass10ValueType) value;
			return g10v.getUINT16(byteOffset, bitOffset);
		}
		return 0;
	}

    public static int getUINT32(LdmValues values, LdmUri u, int byteOffset, int bitOffset)
	{
        LdmValue value = values.getValue(u);
        if (value instanceof GeniClass10ValueType)
		{
			GeniClass10ValueType g10v = (GeniClass10ValueType) value;
			return g10v.getUINT32(byteOffset, bitOffset);
		}
		return 0;
	}

    public static boolean getFloatBoolean(LdmValues values, LdmUri u, int byteOffset, int bitOffset)
	{
        LdmValue value = values.getValue(u);
        if (value instanceof GeniClass10ValueType)
		{
			GeniClass10ValueType g10v = (GeniClass10ValueType) value;
			return g10v.getFloatBoolean(byteOffset, bitOffset);
		}
		return false;
	}

    public static float getFloat(LdmValues values, LdmUri u, int byteOffset, int bitOffset)
	{
        LdmValue value = values.getValue(u);
        if (value instanceof GeniClass10ValueType)
		{
			GeniClass10ValueType g10v = (GeniClass10ValueType) value;
			return g10v.getFloat(byteOffset, bitOffset);
		}
		// 0f fallback, matching the integer getters.
		return 0f;
	}
	
	/**
	 * Takes the URI as a string and wraps it in LdmUriImpl, unlike the other helpers.
	 */
	public static byte[] getByteArray(LdmValues values, String u)
	{
        LdmValue value = values.getValue(new LdmUriImpl(u));
        if (value instanceof GeniClass10ValueType)
		{
            GeniClass10ValueType gv = ((GeniClass10ValueType) value);
            return gv.getDataObject().getObjectDataBytes();
        }
        // Null rather than an empty array when the value is absent or not class 10, so callers
        // must check before reading its length.
        return null;
	}
}

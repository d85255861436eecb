package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.ldm.LdmValueAddress;

/**
 * A Geni data element pointer. It points to a unique element in the Genibus hierarchy. When
 * range-reading values after sending a validate telegram this is the kind of objects that are used.
 * Note that a single-byte Geni element (e.g., {@code 01/02}) is associated with a single 
 * {@link GeniValueAddress}, whereas a double-byte element (e.g., {@code 11/02/65}) is associated with
 * a {@link GeniValueAddressMultiDataIds} object as well as a single-byte {@link GeniValueAddress} (e.g. for the base
 * measurement data, {@code 01/02}).<br>
 * This means, that a "multi-byte"-Geni element is identified by two different {@link GeniValueAddress} objects (the single-byte
 * {@link GeniValueAddress} have same {@code dataClass} and {@code dataId} as the {@link GeniValueAddressMultiDataIds}, 
 * where the former is used for poll of the latter). 
 */
public class GeniValueAddress implements LdmValueAddress, Comparable<GeniValueAddress>
{
    protected final byte dataClass;

    protected final byte dataId;

    public GeniValueAddress(byte dataClass, byte dataId)
    {
        this.dataClass = dataClass;
        this.dataId = dataId;
    }

    /**
     * Only the low 8 bits of each int are kept, e.g. 0x10A is stored as 0x0A.
     */
    public GeniValueAddress(int dataClass, int dataId)
	{
		this.dataClass = (byte) dataClass;
		this.dataId = (byte) dataId;
	}

    public byte getDataClass()
    {
        return this.dataClass;
    }

    public byte getDataId()
    {
        return this.dataId;
    }

    @Override
    public int hashCode()
    {
        // Example: class 2, id 0x65 gives 0x0265. The id is masked so a negative byte cannot
        // overwrite the class bits. The class is sign-extended, so classes from 0x80 give negative
        // hashes, still consistent with equals.
        return (((int) this.dataClass) << 8) | (0xff & ((int) this.dataId));
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o instanceof GeniValueAddress)
        {
            GeniValueAddress that = (GeniValueAddress) o;
            return this.dataClass == that.dataClass && this.dataId == that.dataId;
        }
        else
        {
            return false;
        }
    }

    @Override
    public String toString()
    {
        // Unsigned decimal, e.g. "1/2" or "11/2".
        return ((0xff & this.dataClass) + "/" + (0xff & this.dataId));
    }

	@Override
	public int compareTo(GeniValueAddress another) {
	  // Class 10 is ranked 0x100, so it sorts after every other class. Example: 10/1 becomes
	  // 0x10001 and 13/1 becomes 0x0D01, so 13/1 comes first. The values stay below 0x10100, so
	  // the subtraction cannot overflow.
	  int ai = (0xff & this.dataClass) == 0x0a ? 0x100 : (0xff & this.dataClass);
	  int bi = (0xff & another.dataClass) == 0x0a ? 0x100 : (0xff & another.dataClass);
      int a = (ai << 8) | (0xff & this.dataId);
      int b = (bi << 8) | (0xff & another.dataId);
      return a - b;
	}
	
	/**
	 * @return number of telegram bytes needed to read out this address from the Genibus
	 */
	public int getByteLength() {
	  // Classes 0 to 10 take 1 byte, 11 to 13 take 2 and 14 to 16 take 4; any higher class throws.
	  int clazz = 0xff & getDataClass();
	  if (clazz < 0x0B)
		  return 1;
	  else if (clazz <= 0x0D)
		  return 2;
	  else if (clazz <= 0x10)
		  return 4;
	  throw new IllegalStateException("Unsupported class: " + clazz); 	
	}

	/**
	 * @param clazz
	 * @return number of telegram bytes needed to read out an address with the given data class from the Genibus
	 */
	public static int getByteLength(int clazz) {
	  clazz = 0xff & clazz;
	  if (clazz < 0x0B)
		  return 1;
	  else if (clazz <= 0x0D)
		  return 2;
	  else if (clazz <= 0x10)
		  return 4;
	  throw new IllegalStateException("Unsupported class: " + clazz); 	
	}
}

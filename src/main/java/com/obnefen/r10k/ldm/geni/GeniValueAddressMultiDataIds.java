package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.ldm.LdmValueAddress;

import java.util.Collection;

/**
 * Geni address pointer that need two telegrams to read. The first telegram reads the value and must
 * be followed by an immediate extra telegram (the Further or Confirm telegram). The address pointer
 * therefore includes the addresses of {@link GeniValueAddress} needed to be sent in the first poll
 * request or telegram (the {@link #pollExtraBytes}). The Further or Confirm telegram must contain
 * the data bytes to be sent/read in the second get/set telegram (the {@link #furtherBytes}).
 *
 */
public class GeniValueAddressMultiDataIds extends GeniValueAddress
{
	/**
	 * Never null, since the constructor rejects a null array.
	 */
	private byte[] furtherBytes;
	private byte[] pollExtraBytes;

    /**
     * @param dataClass
     *            the data class
     * @param dataId_hi
     *            the object-id byte 1 (first requesting telegram uses this)
     * @param dataId_lsbs
     *            the object-id bytes 2..n (second Rd or Wt telegram using this)
     */
    protected GeniValueAddressMultiDataIds(byte dataClass, byte dataId_hi, byte[] dataId_lsbs)
    {
        super(dataClass, dataId_hi);
        this.furtherBytes = dataId_lsbs;
        if (dataId_lsbs == null)
        {
            throw new IllegalArgumentException("Do not make null dataId_lsbs");
        }
    }

	/**
	 * Add dependencies from the given {@code List}
	 * 
	 * @param dependencies
	 *            a list {@link GeniValueAddress}es to be added to the pollExtraBytes
	 */
	void addPollExtraBytesFrom(Collection<LdmValueAddress> dependencies)
	{
        // Copy to extended array
        int additionalLength = this.pollExtraBytes == null ? 0 : this.pollExtraBytes.length;
		// The new array has room for the old bytes plus one per dependency. Only each dependency's
		// data id is stored, since all must share this address's class.
		byte[] newPollExtraBytes = new byte[additionalLength + dependencies.size()];

        int i = 0;
        // Copy old
        if (this.pollExtraBytes != null)
		{
			while (i < this.pollExtraBytes.length)
			{
                newPollExtraBytes[i] = this.pollExtraBytes[i];
                i++;
            }
		}
		// Copy new, stripping dataClass
        for (LdmValueAddress d : dependencies)
		{
			// Other address types are skipped, which leaves the array short, so the length check
			// below throws. On any throw pollExtraBytes keeps its previous contents.
			if (d instanceof GeniValueAddress)
			{
			    GeniValueAddress dependency = (GeniValueAddress) d;
                if (dependency.dataClass != this.dataClass)
                {
                    throw new IllegalStateException("Adding dependency to another dataClass is unsupported");
                }
                newPollExtraBytes[i] = dependency.getDataId();
                i++;
            }
		}
		if (i != newPollExtraBytes.length)
		{
			throw new IllegalStateException();
		}
		this.pollExtraBytes = newPollExtraBytes;
	}

	/**
	 * @return the bytes to read from Genibus (may be empty, not null)
	 */
	public byte[] getFurtherBytes()
	{
		return this.furtherBytes;
	}

	@Override
	public int getByteLength()
	{
        int clazz = 0xff & this.getDataClass();
        if (clazz >= 0x0b && clazz <= 0x0d)
		{
            // Counts the first id plus each further id. Example: class 12 with two further bytes
            // gives (2 + 1) * 2 = 6.
            return (this.furtherBytes.length + 1) * 2;
        }
        else if (clazz >= 0x0e && clazz <= 0x10)
        {
            return (this.furtherBytes.length + 1) * 4;
        }
        else
        {
            return (this.furtherBytes.length + 1);
        }
	}

	/**
	 * @return the number of poll extra bytes
	 */
	public int getExtraByteLength()
	{
        // Zero until addPollExtraBytesFrom has run; until then getPollExtraBytes returns null.
        return this.pollExtraBytes == null ? 0 : this.pollExtraBytes.length;
    }

	public byte[] getPollExtraBytes()
	{
		return this.pollExtraBytes;
	}

	/**
	 * @param bytes
	 * @return the bytes as space-separated unsigned decimal numbers, or an empty string if there are none
	 */
	public String toDecListString(byte[] bytes)
	{
        if (bytes == null || bytes.length == 0)
		{
			return "";
        }
        else
		{
			StringBuilder s = new StringBuilder();
            for (int i = 0; (i < bytes.length); ++i)
			{
				s.append(Integer.toString(0xff & bytes[i]));
				s.append(' ');
            }
            // Drops the trailing space, e.g. {1, -56} gives "1 200".
            s.deleteCharAt(s.length() - 1);
			return s.toString();
        }
    }

    @Override
    public String toString()
    {
        int clazz = this.dataClass & 0xff;
        // Example: class 12, id 2, further bytes {101} and poll extras {3, 4} print as "12/2
        // (101)[3 4]".
        return ((clazz) + "/" + (0xff & this.dataId)
                + " (" + toDecListString(this.furtherBytes) + ")[" + toDecListString(this.pollExtraBytes) + "]");
    }

    /**
     * Always true for this type.
     */
    public boolean isMultiByte()
    {
        return true;
    }
}

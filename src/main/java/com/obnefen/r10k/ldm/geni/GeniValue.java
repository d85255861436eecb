/*
 * Holds a named value node read from one Geni data address, plus a Geni name and a static info
 * unit that stay null until set.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.geni.GeniInfoUnit;
import com.obnefen.r10k.ldm.impl.LdmNodeImpl;
import com.obnefen.r10k.ldm.impl.LdmValueBase;

/**
 * A {@link LdmValue} based on a single {@link GeniValueAddress}.
 */
public class GeniValue extends LdmValueBase
{
	/**
	 * Never null: the constructor and setGeniValueAddress both reject null with
	 * IllegalArgumentException.
	 */
	private GeniValueAddress valueAddress;

    private String geniName;

    private GeniInfoUnit staticInfo;

    /**
     * For a single packet telegram
     * 
     * @param root
     * @param name
     * @param valueAddress
     */
	public GeniValue(LdmNodeImpl root, String name, GeniValueAddress valueAddress)
	{
		super(root, name);
		if (valueAddress == null)
		{
			throw new IllegalArgumentException("valueAddress cannot be null");
		}
		this.valueAddress = valueAddress;
	}
	
	public GeniValueAddress getValueAddress()
	{
		return this.valueAddress;
	}

    public String getGeniName() {
        return this.geniName;
    }

    void setGeniName(String geniName) {
        this.geniName = geniName;
    }

    public GeniInfoUnit getStaticInfo() {
        return staticInfo;
    }

    public void setStaticInfo(GeniInfoUnit staticInfo) {
        this.staticInfo = staticInfo;
    }

    /**
     * Package-private, so only code in this package can point the value at another address.
     */
    void setGeniValueAddress(GeniValueAddress gva) {
        if (gva == null)
        {
            throw new IllegalArgumentException("valueAddress cannot be null");
        }
        this.valueAddress = gva;
    }
}

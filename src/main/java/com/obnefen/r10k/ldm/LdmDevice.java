package com.obnefen.r10k.ldm;

import java.util.List;

/**
 * A device known to the LDM layer, with its address and associated devices.
 */
public interface LdmDevice {

	public LdmDeviceAddress getAddress();

	/**
	 * Other devices linked to this one. No rule on order is given here.
	 */
	public List<LdmDevice> getAssociatedDevices();
}

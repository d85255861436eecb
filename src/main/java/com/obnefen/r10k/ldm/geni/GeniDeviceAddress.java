/*
 * Identifies a GENI device by bus ID, device handle and GENI byte address; equality compares all
 * three, and only the byte address can change after construction, through a package-private
 * setter.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.ldm.LdmDeviceAddress;

public class GeniDeviceAddress implements LdmDeviceAddress {
    
	private final String busId;
	private final byte deviceHandle;
	private byte geniByteAddress;

	
	public GeniDeviceAddress(String busId, byte deviceHandle, byte geniByteAddress) {
		super();
		this.busId = busId;
		this.deviceHandle = deviceHandle;
		this.geniByteAddress = geniByteAddress;
	}


	public String getBusId() {
		return busId;
	}


	public byte getGeniByteAddress() {
		return geniByteAddress;
	}


	public byte getDeviceHandle() {
		return deviceHandle;
	}
	
	
	void setGeniByteAddress(byte geniByteAddress) {
		this.geniByteAddress = geniByteAddress;
	}
	
	

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((busId == null) ? 0 : busId.hashCode());
		// The device handle is left out of the hash, which still keeps the contract: equal
		// addresses also share bus ID and byte address, and those are all the hash reads.
		result = prime * result + geniByteAddress;
		return result;
	}


	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// getClass rather than instanceof, so a subclass instance never equals a plain
		// GeniDeviceAddress.
		if (getClass() != obj.getClass())
			return false;
		GeniDeviceAddress other = (GeniDeviceAddress) obj;
		if (busId == null) {
			if (other.busId != null)
				return false;
		} else if (!busId.equals(other.busId))
			return false;
		if ((deviceHandle != other.deviceHandle) || (geniByteAddress != other.geniByteAddress))
			return false;
		return true;
	}


	@Override
	public String toString() {
		return "busId=" + busId + ", deviceHandle=" + deviceHandle + ", geniByteAddress=" + geniByteAddress;
	}

	
}

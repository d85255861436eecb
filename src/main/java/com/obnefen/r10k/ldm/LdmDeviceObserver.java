package com.obnefen.r10k.ldm;

/**
 * 
 * Implemented by classes that wish to be told when devices have been discovered.
 * 
 */
public interface LdmDeviceObserver {

	public void onDeviceDiscovered(LdmDevice device);

	public void onDeviceRemoved(LdmDevice device);

	/**
	 * Unlike the other callbacks, this one carries no device argument.
	 */
	public void onDeviceNotSupported();
	
	public void onDeviceDiscoveryStarted();
	public void onDeviceDiscoveryStopped();
	
	public void onDeviceAdded(LdmDevice device);
}

package com.obnefen.r10k.ldm.geni;

import android.os.Binder;

import com.obnefen.r10k.bt.geni.GeniSerialComm;
import com.obnefen.r10k.ldm.LdmDeviceManager;

/**
 * Binder handed to clients, giving access to the serial communication and
 * the GENI device manager.
 */

public class GeniLocalBinder extends Binder{
	// Register for tgm's so every class in model get access to the tgm
	// warning this is tightly bound to a device manager from geni.
	private GeniSerialComm geniSerialComm = new GeniSerialComm();
	private GeniDeviceManager<GeniDeviceAddress, GeniDevice> geniDeviceManager = new GeniDeviceManager<GeniDeviceAddress, GeniDevice>(
			geniSerialComm);
	
	public LdmDeviceManager<GeniDeviceAddress, GeniDevice> getDeviceManager() {
		return geniDeviceManager;
	}

	public GeniSerialComm getGeniSerialComm() {
		return geniSerialComm;
	}
	
	/**
	 * Stops the manager before the serial comm it was built on.
	 */
	public void destroy() {
		geniDeviceManager.destroy();
		geniSerialComm.destroy();
	}
}

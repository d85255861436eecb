/*
 * Keeps the device list, the observers and the known value groups shared by concrete device
 * managers, plus one poll table per manager. Subclasses add devices through addDevice, which logs
 * the device and passes it to every registered observer. A newly added observer is first replayed
 * every current device. clearDevices empties the list before reporting each removed device. Access
 * to the device list goes through the manager's own monitor.
 */
package com.obnefen.r10k.ldm.impl;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.LdmDevice;
import com.obnefen.r10k.ldm.LdmDeviceAddress;
import com.obnefen.r10k.ldm.LdmDeviceManager;
import com.obnefen.r10k.ldm.LdmDeviceObserver;
import com.obnefen.r10k.ldm.LdmValueGroup;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class LdmAbstractDeviceManager<A extends LdmDeviceAddress, D extends LdmDevice>
		implements LdmDeviceManager<A, D> {
	protected final List<LdmDeviceObserver> observers = new ArrayList<LdmDeviceObserver>();
	protected final List<D> devices = new ArrayList<D>();
	protected final List<LdmValueGroup> knownGroups = new ArrayList<LdmValueGroup>();

	protected final LdmPollTableImpl pollTable = new LdmPollTableImpl();

	@Override
	public LdmPollTableImpl getPollTable() {
		return this.pollTable;
	}

	/**
	 * Adds an observer to the device manager and notifies them about all the active devices
	 */
	@Override
	public void addObserver(LdmDeviceObserver observer) {
		// An observer that is already present is ignored, so it never gets the devices replayed
		// twice.
		if (!this.observers.contains(observer)) {
			this.observers.add(observer);

			// getAllDevices returns a copy, so the replay does not iterate the live list.
			for (D device : getAllDevices()) {
				observer.onDeviceAdded(device);
			}
		}
	}

	@Override
	public void removeObserver(LdmDeviceObserver observer) {
		this.observers.remove(observer);
	}

	@Override
	public synchronized Collection<D> getAllDevices() {
		return new ArrayList<D>(this.devices);
	}

	@Override
	public synchronized void clearDevices() {
		// The copy is taken before clearing so observers can still be told about every device;
		// notification runs observer by observer, and each observer receives all removed devices.
		List<D> copy = new ArrayList<D>(devices);
		this.devices.clear();

		// notify all observers about each device being removed
		for (LdmDeviceObserver observer : observers) {
			for (LdmDevice device : copy) {
				observer.onDeviceRemoved(device);
			}
		}
	}

	protected synchronized void addDevice(D device) {
		Log.v("DeviceManager", "New device added at address " + device.getAddress());
		this.devices.add(device);
		for (LdmDeviceObserver observer : this.observers) {
			observer.onDeviceAdded(device);
		}
	}

	/**
	 * Linear scan that returns the first device whose address equals addr, or null when none
	 * matches; addr itself must not be null.
	 */
	protected D getDeviceByAddress(A addr) {
		for (D device : this.devices) {
			if (addr.equals(device.getAddress())) {
				return device;
			}
		}
		return null;
	}

	@Override
	public void addGroup(LdmValueGroup group) {
		if (!this.knownGroups.contains(group)) {
			this.knownGroups.add(group);
		}
	}

	@Override
	public void removeGroup(LdmValueGroup group) {
		this.knownGroups.remove(group);
	}

	protected synchronized void setDeviceNotSupported() {
		// notify all our observers
		for (LdmDeviceObserver observer : observers) {
			observer.onDeviceNotSupported();
		}
	}

}

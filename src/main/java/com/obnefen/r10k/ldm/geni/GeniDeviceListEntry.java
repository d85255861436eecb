/*
 * Holds what the device list knows about one GENI device: its fixed address and unit family, type
 * and version bytes, plus mutable text, network, signal, key and alarm fields set by callers.
 * Identity rests on the address alone, and entries can point to a master entry and collect
 * associated devices.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.ldm.LdmDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * GENI Device information stored in the device list (basic information from
 * basic initialization)
 */
public class GeniDeviceListEntry implements LdmDevice {

    public enum KEY_STATE {
	LOCKED, UNLOCKED
    }

    public enum ALARM_STATE {
	NORMAL, WARNING, ALARM
    }

    private final byte unit_type;
    private final byte unit_version;
    private final byte unit_familiy;

    private final GeniDeviceAddress deviceAddress;
    private String userText;
    private String productText;

    private int deviceNetworkId;
    private int devicePanId;
    private String macAddr;
    private int signalLevel;
    /**
     * New entries start locked with a normal alarm state until a caller sets otherwise.
     */
    private KEY_STATE keyState = KEY_STATE.LOCKED;
    private ALARM_STATE alarmState = ALARM_STATE.NORMAL;

    private GeniDeviceListEntry masterDevice;
    private List<LdmDevice> associatedDevices;

    public GeniDeviceListEntry(GeniDeviceAddress deviceAddress, byte unit_familiy, byte unit_type, byte unit_version) {
	this.deviceAddress = deviceAddress;
	this.unit_familiy = unit_familiy;
	this.unit_type = unit_type;
	this.unit_version = unit_version;
    }

    @Override
    public GeniDeviceAddress getAddress() {
	return deviceAddress;
    }

    /** The Unit type byte */
    public byte getUnit_type() {
	return unit_type;
    }

    /** The Unit familiy byte */
    public byte getUnit_familiy() {
	return unit_familiy;
    }

    /** The Unit version byte */
    public byte getUnit_version() {
	return unit_version;
    }

    public void setUserText(String newUserText){
    	userText = newUserText;
    }
    
    public String getUserText() {
	return userText;
    }

    public KEY_STATE getKeyState() {
	return keyState;
    }

    public void setKeyState(KEY_STATE keyState) {
	this.keyState = keyState;
    }

    public void setProductText(String newProductText){
    	productText = newProductText;    	
    }    
    public String getProductText() {
	return productText;
    }


    /**
     * Hashing and equality use only the address, so two entries for the same address count as the
     * same even if their unit bytes or texts differ; both methods are final so subclasses keep
     * this rule. hashCode needs a non-null address.
     */
    @Override
    public final int hashCode() {
		return deviceAddress.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        GeniDeviceListEntry other = (GeniDeviceListEntry) obj;

        // Not having an address is kind of strange for an item in the list...
        if( (this.deviceAddress == null) && (other.deviceAddress != null) ) { return false; }
        // An entry with a null address equals nothing but itself, since the earlier identity check
        // is its only path to true.
        return deviceAddress != null ? deviceAddress.equals(other.deviceAddress) : false;
    }

    public int getSignalLevel() {
	return signalLevel;
    }

    public void setSignalLevel(int signalLevel) {
	this.signalLevel = signalLevel;
    }

    public ALARM_STATE getAlarmState() {
	return alarmState;
    }

    public void setAlarmState(ALARM_STATE alarmState) {
	this.alarmState = alarmState;
    }

    public String getMacAddr() {
	return macAddr;
    }

    public void setMacAddr(String macAddr) {
	this.macAddr = macAddr;
    }

    /**
     * Copy-on-write: each add builds a new list and wraps it unmodifiable, so a list already
     * handed out by getAssociatedDevices never changes under its holder; adding to a list of two
     * gives a new list of three while the old one keeps two.
     */
    void addAssociatedDevice(GeniDevice ad) {
		ArrayList<LdmDevice> l = associatedDevices == null ? new ArrayList<LdmDevice>() : new ArrayList<>(associatedDevices);
		l.add(ad);
		
		associatedDevices = Collections.unmodifiableList(l);
	}
    
    /**
     * Null until the first associated device is added.
     */
    @Override
    public List<LdmDevice> getAssociatedDevices() {
    	return associatedDevices;
	}
    
    /** The network ID of the device */
    public void setNetworkId(int id) {
	this.deviceNetworkId = id;
    }

    /** The network ID of the device */
    public int getNetworkId() {
	return deviceNetworkId;
    }

    /** The PAN ID of the network for this device */
    public void setDevicePanId(int panId) {
	this.devicePanId = panId;
    }

    /** The PAN ID of the network for this device */
    public int getDevicePanId() {
	return devicePanId;
    }

    public void setMasterDevice(GeniDeviceListEntry d) {
	this.masterDevice = d;
    }

    public GeniDeviceListEntry getMasterDevice() {
	return this.masterDevice;
    }

    public boolean isMaster() {
	// True only when the master reference is this very entry; an equal entry for the same address
	// does not count, and an unset master gives false.
	return masterDevice==this;
    }


}

/*
 * Holds what is known about one Bluetooth peripheral: its device handle, advertised name and
 * identifier, raw and smoothed signal strength, product bytes, status flags, device-information
 * entries and debug counters. Setters and counter methods are package-private and getters are
 * mostly public, so only code in this package updates it. Each setRSSI call also refreshes the
 * smoothed value from a bounded window of recent samples.
 */
package com.soldarel.blehandler;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.HashMap;

public class GFPeripheral {

    /**
     * Window length for the moving average in setRSSI; when a sixth sample arrives the oldest is
     * dropped, so at most five are averaged.
     */
    private static final int RSSI_FILTER_SIZE = 5;

    private BluetoothDevice mPeripheral = null;
    private int mRSSI = 0;
    /**
     * Mean of the window as of the last setRSSI call; it stays 0 until the first sample arrives.
     */
    private int mFilteredRSSI = 0;
    /**
     * Recent raw samples, oldest at index 0 and newest at the end; setRSSI keeps the size at or
     * below RSSI_FILTER_SIZE.
     */
    private ArrayList<Integer> mFilteredRSSIArray = new ArrayList<Integer>();
    private String mAdvertiseName = "";
    private int mOutOfRangeCounter = 0;
    private int mAdvertiseCounter = 0;

    /**
     * These bytes start at -1 and keep that value until their setter runs, so a getter returns -1
     * before any value has been set.
     */
    private byte mProductFamily = -1;
    private byte mProductUnitType = -1;
    private byte mProductVersion = -1;
    private byte mOperationMode = -1;
    private boolean mIsConnected = false;

    private boolean mHasAlarm = false;
    private boolean mHasWarning = false;
    private boolean mIsWinking = false;
    private boolean mIsConnectButtonPushed = false;
    private boolean mIsOutOfRange = false;

    private HashMap<String, String> mDeviceInformation = new HashMap<String, String>();

    private String mGFBDeviceMacId = "";

    /*Debug Info*/
    private int mActualMemAlloc = 0;
    private int mMaxMemAlloc = 0;
    private int mNoResets = 0;
    private int mResetReason = 0;

    public BluetoothDevice getPeripheral() {
        return this.mPeripheral;
    }

    public int getRSSI() {
        return mRSSI;
    }

    public int getfRSSI() {
        return mFilteredRSSI;
    }

    public String getAdvertiseName() {
        return this.mAdvertiseName;
    }

    public String getGFBDeviceMacId() {
        return this.mGFBDeviceMacId;
    }

    public byte getProductFamily() {
        return this.mProductFamily;
    }

    public byte getProductUnitType() {
        return this.mProductUnitType;
    }

    public byte getProductVersion() {
        return this.mProductVersion;
    }

    public byte getOperationMode() {
        return this.mOperationMode;
    }

    public boolean getIsConnected() {
        return this.mIsConnected;
    }

    public boolean getHasAlarm() {
        return this.mHasAlarm;
    }

    public boolean getHasWarning() {
        return this.mHasWarning;
    }

    public boolean getIsWinking() {
        return this.mIsWinking;
    }

    public boolean getIsConnectButtonPushed() {
        return this.mIsConnectButtonPushed;
    }

    public boolean getIsOutOfRange() {
        return this.mIsOutOfRange;
    }

    /**
     * Returns the same map this object writes into, so entries added later through
     * putDeviceInformation appear in it, and changes made by the caller appear here.
     */
    public HashMap<String, String> getDeviceInformation() {
        return this.mDeviceInformation;
    }

    GFPeripheral() {

    }

    void setPeripheral(BluetoothDevice peripheral) {
        this.mPeripheral = peripheral;
    }

    /**
     * Stores the raw value, appends it to the window, drops the oldest sample once there are more
     * than five, then sets the filtered value to the integer mean. Example: the window
     * -60,-62,-64,-66,-68 plus -70 drops -60 and averages to -330/5 = -66. Java division truncates
     * toward zero, so -141/2 gives -70.
     */
    void setRSSI(int rssi) {
        this.mRSSI = rssi;

        // Moving average over the last RSSI_FILTER_SIZE samples
        mFilteredRSSIArray.add(rssi);
        if (mFilteredRSSIArray.size() > RSSI_FILTER_SIZE) {
            // Removing from the front keeps oldest-first order, so the list stays a sliding
            // window.
            mFilteredRSSIArray.remove(0);
        }

        int sum = 0;
        for (int i : mFilteredRSSIArray) {
            sum += i;
        }

        if (!mFilteredRSSIArray.isEmpty()) {
            mFilteredRSSI = sum / mFilteredRSSIArray.size();
        }
    }

    void setAdvertiseName(String advertiseName) {
        this.mAdvertiseName = advertiseName;
    }

    /**
     * Only ever incremented here; nothing in this class resets it.
     */
    void incrementAdvertiseCounter() {
        mAdvertiseCounter++;
    }

    void setGFBDeviceMacId(String gfbDeviceMacId) {
        this.mGFBDeviceMacId = gfbDeviceMacId;
    }

    void setProductFamily(byte productFamily) {
        this.mProductFamily = productFamily;
    }

    void setProductUnitType(byte productUnitType) {
        this.mProductUnitType = productUnitType;
    }

    void setProductVersion(byte productVersion) {
        this.mProductVersion = productVersion;
    }

    void setOperationMode(byte operationMode) {
        this.mOperationMode = operationMode;
    }

    void setIsConnected(boolean isConnected) {
        this.mIsConnected = isConnected;
    }

    void setHasAlarm(boolean hasAlarm) {
        this.mHasAlarm = hasAlarm;
    }

    void setHasWarning(boolean hasWarning) {
        this.mHasWarning = hasWarning;
    }

    void setIsWinking(boolean isWinking) {
        this.mIsWinking = isWinking;
    }

    void setIsConnectButtonPushed(boolean isConnectButtonPushed) {
        this.mIsConnectButtonPushed = isConnectButtonPushed;
    }

    void setIsOutOfRange(boolean isOutOfRange) {
        this.mIsOutOfRange = isOutOfRange;
    }

    /**
     * Raised and cleared only by these two methods; setIsOutOfRange leaves the counter unchanged,
     * so the flag and the counter move independently.
     */
    void incrementOutOfRangeCounter() {
        this.mOutOfRangeCounter++;
    }

    void resetOutOfRangeCounter() {
        this.mOutOfRangeCounter = 0;
    }

    int getOutOfRangeCounter() {
        return this.mOutOfRangeCounter;
    }

    /**
     * Adds an entry, or overwrites the description already stored under the same type.
     */
    void putDeviceInformation(String type, String description) {
        this.mDeviceInformation.put(type, description);
    }

    public int getAdvertiseCounter() {
        return this.mAdvertiseCounter;
    }

    public int getActualMemAlloc() {
        return mActualMemAlloc;
    }

    public int getMaxMemAlloc() {
        return mMaxMemAlloc;
    }

    public int getNoResets() {
        return mNoResets;
    }

    public int getResetReason() {
        return mResetReason;
    }

    void setActualMemAlloc(int mActualMemAlloc) {
        this.mActualMemAlloc = mActualMemAlloc;
    }

    void setMaxMemAlloc(int mMaxMemAlloc) {
        this.mMaxMemAlloc = mMaxMemAlloc;
    }

    void setNoResets(int mNoResets) {
        this.mNoResets = mNoResets;
    }

    void setResetReason(int mResetReason) {
        this.mResetReason = mResetReason;
    }
}

/*
 * Holds the latest state of one gateway peripheral: its BluetoothDevice handle, raw RSSI with a
 * five-sample truncated average, an advertised name, a MAC id string, four product bytes, six
 * status flags, memory and reset figures, and a string map. Nothing is decoded here; package code
 * sets each field through its own package-private setter, and the public getters read the fields
 * back. The map getter returns the live map, so callers share it with this object.
 */
package com.soldarel.blehandler;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.HashMap;

public class GFBGateway {

    private static final int RSSI_FILTER_SIZE = 5;

    private BluetoothDevice mGFBGateway = null;

    private int mRSSI = 0;
    private int mFilteredRSSI = 0;
    /**
     * Holds up to the last five raw samples with the oldest at index 0, so remove(0) evicts it.
     */
    private ArrayList<Integer> mFilteredRSSIArray = new ArrayList<Integer>();

    private int mOutOfRangeCounter;
    private int mAdvertiseCounter;

    private String mAdvertiseName = "";

    /**
     * Casting 0xFF to byte stores -1, which the getters return until a setter runs; a received
     * 0xFF reads back the same way, so the value alone cannot tell unset from received.
     */
    private byte mProductFamily = (byte) (0xFF);
    private byte mProductUnitType = (byte) (0xFF);
    private byte mProductVersion = (byte) (0xFF);
    private byte mOperationMode = (byte) (0xFF);

    private boolean mIsConnected = false;
    private boolean mHasAlarm = false;
    private boolean mHasWarning = false;
    private boolean mIsWinking = false;
    private boolean mIsConnectButtonPushed = false;
    private boolean mIsOutOfRange = false;

    private HashMap<String, String> mDeviceInformation = new HashMap<String, String>();

    private String mGFBDeviceMacId = "";

    // memory information
    private int mActualMemAlloc = 0;
    private int mMaxMemAlloc = 0;
    // Restart information
    private int mNoResets = 0;
    private int mResetReason = 0;

    public BluetoothDevice getGFBGateway() {
        return mGFBGateway ;
    }

    public int getRSSI() {
        return mRSSI;
    }
    public int getfRSSI() {
        return  mFilteredRSSI;
    }

    public String getAdvertiseName() {
        return mAdvertiseName;
    }
    public String getGFBDeviceMacId() {
        return mGFBDeviceMacId;
    }

    public byte getProductFamily() {
        return mProductFamily;
    }
    public byte getProductUnitType() {
        return mProductUnitType;
    }
    public byte getProductVersion() {
        return mProductVersion;
    }
    public byte getOperationMode() {return mOperationMode;}

    public boolean getIsConnected() {
        return mIsConnected;
    }
    public boolean getHasAlarm() {
        return mHasAlarm;
    }
    public boolean getHasWarning() {
        return mHasWarning;
    }
    public boolean getIsWinking() {
        return mIsWinking;
    }
    public boolean getIsConnectButtonPushed() { return mIsConnectButtonPushed; }
    public boolean getIsOutOfRange() {return mIsOutOfRange; }

    public HashMap<String, String> getDeviceInformation() {
        return mDeviceInformation;
    }

    /**
     * Only the counters are set here; every other field takes its initializer above, so a fresh
     * gateway has empty strings, false flags and zero RSSI.
     */
    GFBGateway()
    {
        mOutOfRangeCounter = 0;
        mAdvertiseCounter = 0;
    }

    void setPeripheral(BluetoothDevice peripheral) {
        mGFBGateway = peripheral;
    }

    /**
     * With samples -50 and -51, the sum -101 divided by 2 gives -50, because integer division
     * truncates toward zero instead of rounding down.
     */
    void setRSSI(int rssi) {
        this.mRSSI = rssi;

        mFilteredRSSIArray.add(rssi);
        if(mFilteredRSSIArray.size() > RSSI_FILTER_SIZE){
            mFilteredRSSIArray.remove(0);
        }
        int sum = 0;
        for (int i : mFilteredRSSIArray) {
            sum = sum + i;
        }
        if(!mFilteredRSSIArray.isEmpty()){
            this.mFilteredRSSI = sum/mFilteredRSSIArray.size();
        }
    }

    void setAdvertiseName(String advertiseName) {
        this.mAdvertiseName = advertiseName;
    }

    /**
     * Increments without a limit; past Integer.MAX_VALUE the int wraps to a negative value.
     */
    void incrementAdvertiseCounter(){
        mAdvertiseCounter++;
    }

    void setGFBDeviceMacId(String gfbDeviceMacId) {
        this.mGFBDeviceMacId = gfbDeviceMacId;
    }

    void setProductFamily(byte productFamily){
        mProductFamily = productFamily;
    }
    void setProductUnitType(byte productUnitType){
        mProductUnitType = productUnitType;
    }
    void setProductVersion(byte productVersion){
        mProductVersion = productVersion;
    }
    void setOperationMode(byte operationMode) { this.mOperationMode = operationMode; }
    void setIsConnected(boolean isConnected){
        mIsConnected = isConnected;
    }
    void setHasAlarm(boolean hasAlarm){
        mHasAlarm = hasAlarm;
    }
    void setHasWarning(boolean hasWarning){
        mHasWarning = hasWarning;
    }
    void setIsWinking(boolean isWinking){
        mIsWinking = isWinking;
    }
    void setIsConnectButtonPushed(boolean isConnectButtonPushed){mIsConnectButtonPushed = isConnectButtonPushed; }
    /**
     * The flag is stored as given and is not tied to the out-of-range counter below; callers set
     * each one separately.
     */
    void setIsOutOfRange(boolean isOutOfRange){mIsOutOfRange = isOutOfRange; }

    void incrementOutOfRangeCounter(){
        mOutOfRangeCounter++;
    }
    void resetOutOfRangeCounter(){
        mOutOfRangeCounter = 0;
    }
    int getOutOfRangeCounter(){
        return mOutOfRangeCounter;
    }

    /**
     * A repeated key replaces the earlier value, and getDeviceInformation shows the change at
     * once.
     */
    void putDeviceInformation(String key, String value){
        mDeviceInformation.put(key, value);
    }

    public int getAdvertiseCounter() { return mAdvertiseCounter; }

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

    /**
     * The memory and reset setters store values as given with no range check; all four read 0
     * until set.
     */
    void setActualMemAlloc(int actualMemAlloc) {
        this.mActualMemAlloc = actualMemAlloc;
    }

    void setMaxMemAlloc(int maxMemAlloc) {
        this.mMaxMemAlloc = maxMemAlloc;
    }

    void setNoResets(int noResets) {
        this.mNoResets = noResets;
    }

    void setResetReason(int resetReason) {
        this.mResetReason = resetReason;
    }
}

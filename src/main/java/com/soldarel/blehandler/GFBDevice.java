/*
 * Keeps the latest scan state of one peripheral: its BluetoothDevice handle, raw and averaged
 * RSSI, fields decoded from the first three payload bytes, a time-of-day stamp of the last
 * payload, and counters and a string map filled by package code. The package-private setters are
 * the only writers; the public getters hand back the stored array and map themselves, so changes
 * made through them alter this object.
 */
package com.soldarel.blehandler;

import android.bluetooth.BluetoothDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class GFBDevice {

    /**
     * Window length for the moving average; once a sixth sample arrives, the oldest is dropped.
     */
    private static final int RSSI_FILTER_SIZE = 5;
    private BluetoothDevice peripheral = null;

    private int RSSI = 0;
    private int deviceId;
    private int fRSSI = 0;
    private int outOfRangeCounter;
    private int advertiseCounter;

    private ArrayList<Integer> fRSSIArray = new ArrayList<Integer>();
    private boolean connectionType;
    private boolean securityType;
    private int type;
    private int version;
    private int timeToLive;
    /**
     * Starts as one zero byte, so getData returns a one-element array until a payload longer than
     * two bytes is stored.
     */
    private byte[] data = {0};

    private boolean isOutOfRange;
    private String timestamp;

    private HashMap<String, String> mDeviceInformation = new HashMap<String, String>();

    GFBDevice()
    {
        type = 0;
        version = 0;
        outOfRangeCounter = 0;
        advertiseCounter = 0;
        isOutOfRange = false;
    }

    public BluetoothDevice getGFBDevice() {
        return peripheral;
    }

    public int getRSSI() {
        return RSSI;
    }

    public int getfRSSI() {
        return fRSSI;
    }

    public byte[] getData() { return data; }

    public boolean getConnectionType() {
        return connectionType;
    }

    public boolean getSecurityType() {
        return securityType;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public int getTimeToLive() {
        return timeToLive;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public boolean getIsOutOfRange() { return isOutOfRange; }

    void setGFBDevice(BluetoothDevice device) {
        peripheral = device;
    }

    /**
     * Example with samples -60, -62, -70, -65, -61: the sum is -318, and integer division by 5
     * gives -63 because Java truncates toward zero; a sixth sample of -80 evicts -60 and gives
     * -338 / 5 = -67.
     */
    void setRSSI(int rssi) {
        this.RSSI = rssi;

        fRSSIArray.add(rssi);
        if(fRSSIArray.size() > RSSI_FILTER_SIZE){
            fRSSIArray.remove(0);
        }
        int sum = 0;
        for (int i : fRSSIArray) {
            sum = sum + i;
        }
        if(!fRSSIArray.isEmpty()){
            this.fRSSI = sum/fRSSIArray.size();
        }
    }

    /**
     * Null input changes nothing; a non-null payload of two bytes or fewer refreshes only the
     * timestamp and keeps the previously decoded fields. Example: bytes C5 23 A7 give both flags
     * true, type 5, version 3, timeToLive 5 from the top three bits of A7, and deviceId 7 from its
     * low four bits.
     */
    void setData(byte[] data) {
        if(data != null) {
            if(data.length > 2) {
                this.data = data;
                connectionType = (data[0] & 0x80) > 0;
                securityType = (data[0] & 0x40) > 0;
                type = ((int) data[0]) & 0x00003f;
                version = ((int) data[1]) & 0x0000000F;
                timeToLive = (((int) data[2]) & 0x000000E0) >> 5;
                deviceId = (((int) data[2]) & 0x0000000F);
            }
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss:SSS", Locale.getDefault());
            timestamp = sdf.format(new Date());
        }
    }

    void incrementOutOfRangeCounter(){
        outOfRangeCounter++;
    }
    void resetOutOfRangeCounter(){
        outOfRangeCounter = 0;
    }
    int getOutOfRangeCounter(){
        return outOfRangeCounter;
    }

    void setIsOutOfRange(boolean isOutOfRange) {
        this.isOutOfRange = isOutOfRange;
    }

    void putDeviceInformation(String key, String value){
        mDeviceInformation.put(key, value);
    }

    public String getTimestamp() {
        return timestamp;
    }

    public int getAdvertiseCounter() { return advertiseCounter; }

    public HashMap<String, String> getDeviceInformation() { return mDeviceInformation; }

    void incrementAdvertiseCounter(){
        advertiseCounter++;
    }
}

/*
 * Decodes a class-10 feature-status payload: a 16-bit feature count, then one 3-byte record per
 * feature holding a 16-bit ID and a status byte, where any non-zero byte means true. The results
 * go into a map from the decimal ID string to its status. Parsing runs once in the constructor,
 * and no record is read past min(totalLength, bs.length). A repeated ID keeps the status of its
 * last record.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.LdmNode;

import java.util.HashMap;

public class GeniClass10ValueType365 implements GeniClass10Value {
    private static final String TAG = "GeniClass10ValueType365";

    private int mNumberFeature = 0;
    private HashMap<String, Boolean> mFeatureList = new HashMap<String, Boolean>();

    private byte[] bs;
    private int totalLength = 0;

    private final Class10DataObject data;
    private GeniValue mapping;

    public GeniClass10ValueType365(GeniValue mapping, Class10DataObject data)
    {
        Log.d(TAG, "GeniClass10ValueType365");
        this.mapping = mapping;
        this.bs = data.getObjectDataBytes();
        this.totalLength = data.getObjectLength();
        this.data = data;
        parseData();
    }

    private void parseData() {
        mNumberFeature = (this.bs[0] & 0xFF) << 8 | (this.bs[1] & 0xFF);
        int offsetStMux = 2; // bs[0,1] => number of features
        int s = 0;
        int available = Math.min(this.totalLength, this.bs.length);

        // Since s equals 2i, record i starts at byte 2+3i, so i=2 starts at byte 8. The bound
        // checks that all three bytes of the record fit.
        for(int i = 0; i < mNumberFeature && offsetStMux + i + s + 3 <= available; i++)
        {
            int featureID = (this.bs[offsetStMux + i + s] & 0xFF) << 8 | (this.bs[offsetStMux + i + s + 1] & 0xFF);
            boolean status = this.bs[offsetStMux + i + s + 2] != 0;
            s += 2;

            // 0xFFFF entries are skipped
            if(featureID != 65535){
                mFeatureList.put(String.valueOf(featureID),status);
            }
        }
    }

    public int getTotalLength() {
        return totalLength;
    }

    public int getNumberFeature() {
        return mNumberFeature;
    }

    public HashMap<String, Boolean> getFeatureList() {
        return mFeatureList;
    }

    @Override
    public LdmNode getModelNode() {
        return this.mapping;
    }

    @Override
    public byte[] writeAsBytes() {
        return this.data.writeAsBytes();
    }

    /**
     * Parses the string as hexadecimal, and invalid or null input is logged and returns 0.
     */
    public int HexToInt(String hexVal) {
        int intval = 0;
        try {
            int val = Integer.valueOf(hexVal, 16);
            intval = val;
        } catch (NumberFormatException e) {
            Log.e("Error", e.getMessage());
        }
        return intval;
    }

    /**
     * Reinterprets the int bits as a float, so 0x40000000 gives 2.0.
     */
    public double scaledValue (int ubitVal)
    {
        return  Float.intBitsToFloat(ubitVal);
    }
}

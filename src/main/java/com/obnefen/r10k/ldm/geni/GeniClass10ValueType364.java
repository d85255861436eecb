/*
 * Decodes a class-10 feature-package payload. The product number and the serial number are 4 bytes
 * each, big-endian, and are kept as decimal strings. A 16-bit package count follows, then one
 * 30-byte record per package, each turned into a FeaturePackage. Parsing runs once in the
 * constructor. The record loop stops at the stated count or when the next record would run past
 * min(totalLength, bs.length), so short data yields fewer packages without throwing. mDurationType
 * and mDuration end up holding the last parsed record's values, and writeAsBytes returns the
 * wrapped object's own encoding.
 */
package com.obnefen.r10k.ldm.geni;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.ldm.LdmNode;

import java.util.ArrayList;

public class GeniClass10ValueType364 implements GeniClass10Value {
    private static final String TAG = "GeniClass10ValueType364";

    private String mProductNumber;
    private String mSerialNumber;
    private int mNumberPackage = 0;
    private int mDurationType = -1;
    private float mDuration = 0f;

    private byte[] bs;
    private int totalLength = 0;

    private ArrayList<FeaturePackage> mFeaturePackageList = new ArrayList<FeaturePackage>();
    private final Class10DataObject data;

    private GeniValue mapping;

    public GeniClass10ValueType364(GeniValue mapping, Class10DataObject data) {
        Log.d(TAG, "GeniClass10ValueType364");
        this.mapping = mapping;
        this.bs = data.getObjectDataBytes();
        this.totalLength = data.getObjectLength();

        this.data = data;
        parseData();
    }

    private void parseData() {
        // The four bytes form a signed int, so a first byte of 0x80 or more produces a negative
        // number string.
        mProductNumber = String.valueOf((this.bs[0] & 0xFF) << 24 | (this.bs[1] & 0xFF) << 16 | (this.bs[2] & 0xFF) << 8 | (this.bs[3] & 0xFF));
        mSerialNumber = String.valueOf((this.bs[4] & 0xFF) << 24 | (this.bs[5] & 0xFF) << 16 | (this.bs[6] & 0xFF) << 8 | (this.bs[7] & 0xFF));
        // The count is unsigned, 0..65535, and the string round trip returns the same int.
        mNumberPackage = Integer.valueOf(String.valueOf(((this.bs[8] & 0xFF) << 8 | (this.bs[9] & 0xFF))));

        FeaturePackage featurePackage;
        int offsetPacket = 10;
        int offsetFeatureID = 8;
        int offsetStMux = 14;
        boolean isBoundTo = false;
        String cardNumber, packetID;
        // Taking the smaller bound keeps record reads inside both the stated length and the real
        // array.
        int available = Math.min(this.totalLength, this.bs.length);

        // Each package record takes 30 bytes
        for (int i = 0; i < mNumberPackage && offsetPacket + 30 <= available; i++) {

            packetID = String.valueOf((this.bs[offsetPacket] & 0xFF) << 24 | (this.bs[offsetPacket + 1] & 0xFF) << 16 | (this.bs[offsetPacket + 2] & 0xFF) << 8 | (this.bs[offsetPacket + 3] & 0xFF));
            isBoundTo = this.bs[offsetPacket + 4] == 1;
            // The byte stays signed, so 0xFF becomes -1.
            mDurationType = this.bs[offsetPacket + 5];
            mDuration = Float.intBitsToFloat((this.bs[offsetPacket + 6] & 0xFF) << 24 | (this.bs[offsetPacket + 7] & 0xFF) << 16 | (this.bs[offsetPacket + 8] & 0xFF) << 8 | (this.bs[offsetPacket + 9] & 0xFF));

            // The card number is read from record bytes 10..13.
            cardNumber = String.valueOf((this.bs[offsetPacket + offsetFeatureID + 2] & 0xFF) << 24 | (this.bs[offsetPacket + offsetFeatureID + 3] & 0xFF) << 16 | (this.bs[offsetPacket + offsetFeatureID + 4] & 0xFF) << 8 | (this.bs[offsetPacket + offsetFeatureID + 5] & 0xFF));

            ArrayList<String> featureList = new ArrayList<String>();

            int s = 0;

            // Because s equals j before it is incremented, pair j starts at record byte 14+2j, so
            // the eight 16-bit IDs fill bytes 14..29, which is exactly the end of the record.
            for (int j = 0; j < 8; j++) {
                featureList.add(String.valueOf((this.bs[offsetPacket + offsetStMux + j + s] & 0xFF) << 8 | (this.bs[offsetPacket + offsetStMux + j + s + 1] & 0xFF)));
                s += 1;
            }

            featurePackage = new FeaturePackage();
            featurePackage.setPackageID(packetID);
            if (isBoundTo) {
                featurePackage.setBoundTo(true);
            } else {
                featurePackage.setBoundTo(false);
            }
            featurePackage.setDurationType(mDurationType);
            featurePackage.setDuration(mDuration);
            featurePackage.setCardNumber(cardNumber);
            featurePackage.setFeatureIDList(featureList);

            mFeaturePackageList.add(featurePackage);
            offsetPacket += 30;
        }

    }

    public String getProductNumber() {
        return mProductNumber;
    }

    public String getSerialNumber() {
        return mSerialNumber;
    }

    public int getNumberPackage() {
        return mNumberPackage;
    }

    @Override
    public LdmNode getModelNode() {
        return this.mapping;
    }

    public ArrayList<FeaturePackage> getFeaturePackageList() {
        return mFeaturePackageList;
    }

    @Override
    public byte[] writeAsBytes() {
        return this.data.writeAsBytes();
    }

    /**
     * Parses the string as hexadecimal, so "1A" gives 26. Invalid or null input is logged and 0 is
     * returned.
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
     * Reinterprets the int bits as a float, so 0x3F800000 gives 1.0.
     */
    public double scaledValue(int ubitVal) {
        return Float.intBitsToFloat(ubitVal);
    }

    public int getDurationType() {
        return mDurationType;
    }

    public void setDurationType(int mDurationType) {
        this.mDurationType = mDurationType;
    }

    public float getDuration() {
        return mDuration;
    }

    public void setDuration(float mDuration) {
        this.mDuration = mDuration;
    }
}

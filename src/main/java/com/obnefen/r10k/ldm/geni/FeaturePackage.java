/*
 * Mutable holder of one feature package's fields, filled and read through plain getters and
 * setters.
 */
package com.obnefen.r10k.ldm.geni;

import java.util.ArrayList;

public class FeaturePackage {


    String mPackageID;
    Boolean mBoundTo;
    /**
     * Duration type starts at -1 and duration at 0 until set.
     */
    int mDurationType = -1;
    float mDuration = 0;
    String mCardNumber;
    /**
     * Starts empty, so a new package has a non-null list.
     */
    ArrayList<String> mFeatureIDList = new ArrayList<String>();

    public FeaturePackage() {
    }

    public String getPackageID() {
        return mPackageID;
    }

    public void setPackageID(String mPackageID) {
        this.mPackageID = mPackageID;
    }

    public Boolean getBoundTo() {
        return mBoundTo;
    }

    public void setBoundTo(Boolean mBoundTo) {
        this.mBoundTo = mBoundTo;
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

    public String getCardNumber() {
        return mCardNumber;
    }

    public void setCardNumber(String mCardNumber) {
        this.mCardNumber = mCardNumber;
    }

    /**
     * Returns the held list itself, so adding to it changes this package.
     */
    public ArrayList<String> getFeatureIDList() {
        return mFeatureIDList;
    }

    /**
     * Takes the caller's list as is; no copy is made and null is accepted.
     */
    public void setFeatureIDList(ArrayList<String> mFeatureIDList) {
        this.mFeatureIDList = mFeatureIDList;
    }
}

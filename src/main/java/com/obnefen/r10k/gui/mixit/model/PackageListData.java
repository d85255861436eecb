/*
 * Holds one license package for a list: its string id, display name, packet number, feature ids,
 * locked state and a duration given as a type code plus an amount. The only constructor sets every
 * field, so the -1 and 0 defaults are always replaced. All other methods are plain getters and
 * setters with no checks.
 */
package com.obnefen.r10k.gui.mixit.model;

import java.util.List;

public class PackageListData {

    private String id;

    private String packageName;


    private boolean isLocked;


    private int mDurationType = -1;
    private float mDuration = 0;
    private int packet_id = -1;

    /**
     * Returns the stored list itself, so changes by the caller show up in this object.
     */
    public List<Integer> getFeatureIDs() {
        return featureIDs;
    }

    public void setFeatureIDs(List<Integer> featureIDs) {
        this.featureIDs = featureIDs;
    }

    private List<Integer> featureIDs;

    /**
     * The id comes first in the parameters but is assigned late; featureIDs is kept by reference,
     * not copied.
     */
    public PackageListData(String ID,String packageName, int packet_id,List<Integer> featureIDs, boolean isLocked, int mDurationType, float mDuration) {

        this.packageName = packageName;
        this.isLocked = isLocked;
        this.mDurationType = mDurationType;
        this.mDuration = mDuration;
        this.packet_id = packet_id;
        this.id = ID;
        this.featureIDs = featureIDs;
    }



    public String getName() {
        return packageName;
    }


    public void setName(String name) {
        this.packageName = name;
    }


    public boolean isLocked() {
        return isLocked;
    }

    public void setLocked(boolean locked) {
        isLocked = locked;
    }

    public int getDurationType() {
        return mDurationType;
    }

    public float getDuration() {
        return mDuration;
    }

    public int getPacketID() {
        return packet_id;
    }

    public void setDurationType(int durationType) {
        this.mDurationType = durationType;
    }

    /**
     * Takes an int that widens to the float field, so a fractional duration can be set through the
     * constructor but not through this setter.
     */
    public void setDuration(int duration) {
        this.mDuration = duration;
    }

    public void setPacketID(int packageid) {
        this.packet_id = packageid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    /**
     * Prints only the name, lock state and both duration fields; id, packet id and feature ids are
     * left out.
     */
    @Override
    public String toString() {
        return "Response{" +
                "name = '" + packageName + '\'' +
                ",locked = '" + isLocked + '\'' +
                ",Duration Type = '" + mDurationType + '\'' +
                ",Duration = '" + mDuration + '\'' +
                "}";
    }
}

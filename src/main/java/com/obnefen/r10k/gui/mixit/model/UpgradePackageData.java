/*
 * Gson fills and writes the four fields under their SerializedName keys. Expose keeps all four
 * when Gson is built to skip fields without it, and the getters and setters pass values through
 * unchanged.
 */
package com.obnefen.r10k.gui.mixit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One upgrade package of the package list, under the keys the cloud and the stored list use: id,
 * package_id, package_name and feature_ids.
 */
public class UpgradePackageData {

    /**
     * The id is a string while package_id is a number, so the two keys carry different JSON types.
     */
    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("package_id")
    @Expose
    private int packageId;
    @SerializedName("package_name")
    @Expose
    private String packageName;
    /**
     * Stays null when the JSON has no feature_ids key, so callers must handle null rather than an
     * empty list.
     */
    @SerializedName("feature_ids")
    @Expose
    private List<Integer> featureIds = null;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPackageId() {
        return packageId;
    }

    public void setPackageId(int packageId) {
        this.packageId = packageId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public List<Integer> getFeatureIds() {
        return featureIds;
    }

    public void setFeatureIds(List<Integer> featureIds) {
        this.featureIds = featureIds;
    }
}

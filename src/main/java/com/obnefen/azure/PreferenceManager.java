/*
 * Stores two package voucher keys and an upload flag as plain key–value pairs, holding no state of
 * its own. Each getter reads the application's shared preferences afresh and falls back to "-" or
 * false. Each setter writes a single key and commits it through R10KPreferences.commitPreference.
 */
package com.obnefen.azure;

import android.content.SharedPreferences;

import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.R10KPreferences;

/**
 * App-wide values kept in the app's shared preferences: the voucher keys of the Mixit dynamic and
 * connect packages ("-" when none) and whether a pump-data upload is in progress.
 */
public class PreferenceManager {

    private static final String DYNAMIC_PACKAGE = "mixit.dynamic_package";
    private static final String CONNECT_PACKAGE = "mixit.connect_package";
    private static final String UPLOAD_JSON_FILE = "bigdata.upload_json_file";

    /**
     * Created lazily by getInstance; it carries no fields, so every value lives in preferences.
     */
    private static PreferenceManager instance;

    private PreferenceManager() {
    }

    /**
     * Synchronized, so concurrent first calls share a single instance.
     */
    public static synchronized PreferenceManager getInstance() {
        if (instance == null) {
            instance = new PreferenceManager();
        }
        return instance;
    }

    /**
     * Looked up on every call rather than cached in a field.
     */
    private SharedPreferences preferences() {
        return R10KApplication.getSharedPreferencesSingleton();
    }

    public String getDynamicPackage() {
        return preferences().getString(DYNAMIC_PACKAGE, "-");
    }

    public void setDynamicPackage(String dynamicPackage) {
        R10KPreferences.commitPreference(preferences().edit().putString(DYNAMIC_PACKAGE, dynamicPackage));
    }

    public String getConnectPackage() {
        return preferences().getString(CONNECT_PACKAGE, "-");
    }

    public void setConnectPackage(String connectPackage) {
        R10KPreferences.commitPreference(preferences().edit().putString(CONNECT_PACKAGE, connectPackage));
    }

    public boolean isUploadJsonFile() {
        return preferences().getBoolean(UPLOAD_JSON_FILE, false);
    }

    public void setUploadJsonFile(boolean uploadJsonFile) {
        R10KPreferences.commitPreference(preferences().edit().putBoolean(UPLOAD_JSON_FILE, uploadJsonFile));
    }
}

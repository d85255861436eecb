/*
 * Reads and writes the user's CAPS settings as string entries in shared preferences: application
 * activation, units, mains frequency and designation. It also maps the device locale to a CTF
 * language code. Writes go through the GuiContext's preferences with a synchronous commit, while
 * reads use R10KApplication's preference singleton, so both must refer to the same store for a
 * saved value to be read back. Stored enum values fall back to defaults when missing or
 * unparsable.
 */
package com.obnefen.caps;

import android.content.SharedPreferences;

import com.obnefen.r10k.Log;
import com.obnefen.r10k.R10KApplication;
import com.obnefen.r10k.gui.GuiContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CapsContext {

    public static final String CAPS_PREFERENCE_UNIT = "CAPS_PREFERENCE_UNIT";
    private final String tag = "CapsContext";
    private final GuiContext gc;
    private final String CAPS_PREFERENCE_FREQUENCY = "CAPS_PREFERENCE_FREQUENCY";
    private final String CAPS_PREFERENCE_DESIGNATION = "CAPS_PREFERENCE_DESIGNATION";

    public CapsContext(GuiContext gc) {
        this.gc = gc;
    }

    /**
     * Tries language plus country first, then language alone, then ENU. For a de_AT locale,
     * "de_AT" is looked up first, then "de" if that has no entry.
     */
    public String getLanguage() {
        String lang = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        String res = null;
        if (country != null && country.length() > 0) {
            res = LanguageMaps.langToCtfLangCodes.get(lang + "_" + country);
        }

        if (res == null) {
            res = LanguageMaps.langToCtfLangCodes.get(lang);
        }

        if (res == null) {
            Log.d(tag, "no CTF language code found for language code: " + lang);
            res = "ENU";
        }

        return res;
    }

    public List<CapsApplication> getActivatedApplications() {
        List<CapsApplication> apps = new ArrayList<CapsApplication>();
        for (CapsApplication app : CapsApplication.values()) {
            if (app.isActivated(this)) {
                apps.add(app);
            }
        }
        return apps;
    }

    public List<NewConnectApplication> getNewConnectActivatedApplications() {
        List<NewConnectApplication> apps = new ArrayList<NewConnectApplication>();
        for (NewConnectApplication app : NewConnectApplication.values()) {
            if (app.isActivated(this)) {
                apps.add(app);
            }
        }
        return apps;
    }

    public List<CapsApplication> getDeactivatedApplications() {
        List<CapsApplication> apps = new ArrayList<CapsApplication>();
        for (CapsApplication app : CapsApplication.values()) {
            if (!app.isActivated(this)) {
                apps.add(app);
            }
        }
        return apps;
    }

    /**
     * Activation is stored inverted: an application is active while no entry exists under its app
     * code, so activating removes the entry.
     */
    public void activateApplication(CapsApplication app) {
        removePref(app.toString());
        Log.d(tag, "deactivated the application: " + app);
    }

    public void deactivateApplication(CapsApplication app) {
        // Only the key's presence matters, and the stored value is never read.
        savePref(app.toString(), "");
        Log.d(tag, "activated the application: " + app);
    }

    public boolean isApplicationActivated(CapsApplication app) {
        if (!R10KApplication.getSharedPreferencesSingleton().contains(app.toString())) {
            return true;
        }

        return false;
    }

    /**
     * Same presence check for NewConnectApplication, keyed by that type's toString.
     */
    public boolean isApplicationActivated(NewConnectApplication app) {
        if (!R10KApplication.getSharedPreferencesSingleton().contains(app.toString())) {
            return true;
        }

        return false;
    }

    /**
     * Checks only CapsApplication values, and NewConnectApplication entries are ignored.
     */
    public boolean isAllApplicationActivated() {
        for (CapsApplication app : CapsApplication.values()) {
            if (!this.isApplicationActivated(app)) {
                return false;
            }
        }
        return true;
    }

    public CapsUnits getUnits() {
        String prefVal = getPref(CAPS_PREFERENCE_UNIT);
        CapsUnits units = CapsUnits.UC_Default_Units;
        try {
            // valueOf throws when nothing is stored (a null name) or when the name matches no
            // constant, and either way the default units are kept.
            units = CapsUnits.valueOf(prefVal);
        } catch (Exception ex) {
            Log.d(tag, ex.getMessage());
        }
        return units;
    }

    public void setUnits(CapsUnits units) {
        savePref(CAPS_PREFERENCE_UNIT, units.toString());
    }

    private void savePref(String key, String value) {
        SharedPreferences.Editor editor = gc.getSharedPreferences().edit();
        editor.putString(key, value);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    private void removePref(String key) {
        SharedPreferences.Editor editor = gc.getSharedPreferences().edit();
        editor.remove(key);
        editor.commit();
    }

    private String getPref(String key) {
        return R10KApplication.getSharedPreferencesSingleton().getString(key, null);
    }

    public CapsFrequency getFrequency() {
        String frequency = getPref(CAPS_PREFERENCE_FREQUENCY);
        CapsFrequency frequencyVal = CapsFrequency.FREQUENCY_50;

        try {
            // Same fallback as getUnits, defaulting to 50 Hz. setFrequency stores toString, which
            // for CapsFrequency is the constant name such as FREQUENCY_60, so the round trip
            // through valueOf matches.
            frequencyVal = CapsFrequency.valueOf(frequency);
        } catch (Exception ex) {
            Log.e("Exception", ex.getMessage());
        }

        return frequencyVal;
    }

    public String getDesignation() {
        String prefVal = getPref(CAPS_PREFERENCE_DESIGNATION);

        //if value is not in Shared Pref
        if (prefVal == null) {
            // Only a missing entry falls back, and a stored empty string is returned as is.
            prefVal = DesignationMaps.getDefaultDesignation();
        }

        return prefVal;
    }

    public String getCompanyCode() {
        // Looks up the company for the current designation, default included.
        return DesignationMaps.designationToCompanyName.get(getDesignation());
    }

    public void setDesignation(String designation) {
        savePref(CAPS_PREFERENCE_DESIGNATION, designation);
    }

    public void setFrequency(CapsFrequency capsFrequency) {
        savePref(CAPS_PREFERENCE_FREQUENCY, capsFrequency.toString());
    }
}

/*
 * Enumerates the selectable application areas, each tied to a string resource for its label and to
 * a fixed app code. The app code is also the enum's toString, which CapsContext uses as the
 * preference key for activation.
 */
package com.obnefen.caps;

import android.content.Context;
import android.util.Log;

import com.soldarel.go.R;

public enum CapsApplication {
    APP_HEATING(R.string.caps_application_HEATING),
    APP_AIR_COND(R.string.caps_application_AIRCON),
    APP_PRESS_BOOST(R.string.caps_application_PRESBOOS),
    APP_GROUNDWATER(R.string.caps_application_GROUNDWA),
    APP_DOMES_WATER(R.string.caps_application_DOMES),
    APP_WASTEWATER(R.string.caps_application_SEWAGE),
    APP_INDUS_APP(R.string.caps_application_OTHER),
    APP_DOS_DIS(R.string.caps_application_DOSING),
    APP_RENEW(R.string.caps_application_RENEW);

    private static final String TAG = "CapsApplication";

    private final int id;


    CapsApplication(final int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the same resource id as getId.
     */
    public int getStringId() {
        return id;
    }

    public String getDisplayString(Context con) {
        return con.getString(getId());
    }

    /**
     * Every constant has a case, so the default only runs for a constant added without one, and it
     * then falls back to the constant's name.
     */
    public String getAppCode() {
        switch (this) {
            case APP_AIR_COND:
                return "AIRCON";
            case APP_DOMES_WATER:
                return "DOMES";
            case APP_DOS_DIS:
                return "DOSING";
            case APP_GROUNDWATER:
                return "GROUNDWA";
            case APP_HEATING:
                return "HEATING";
            case APP_INDUS_APP:
                return "OTHER";
            case APP_PRESS_BOOST:
                return "PRESBOOS";
            case APP_RENEW:
                return "RENEW";
            case APP_WASTEWATER:
                return "SEWAGE";
            default:
                Log.w(TAG, "no official appCode was provided for: " + name() + " you can't expected everything to work correctly!");
                return name();
        }
    }

    @Override
    public String toString() {
        return getAppCode();
    }

    /**
     * Delegates to CapsContext, where an application counts as active while no preference is
     * stored under its app code.
     */
    public boolean isActivated(CapsContext ctx) {
        return ctx.isApplicationActivated(this);
    }

    /**
     * Exact, case-sensitive comparison, so a null argument returns false.
     */
    public boolean hasAppCode(String appCode) {
        if (getAppCode().equals(appCode)) {
            return true;
        }
        return false;
    }
}

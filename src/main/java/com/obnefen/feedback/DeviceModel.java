package com.obnefen.feedback;

import android.content.Context;
import android.os.Build;

import com.obnefen.r10k.gui.GuiContext;
import com.obnefen.r10k.gui.R10KPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Describes the phone the app runs on and the app's setup, for reports, feedback and the cloud
 * device information.
 */
public class DeviceModel {

    /**
     * Manufacturer and model, e.g. "Samsung SM-G991B"; a model that already starts with the
     * manufacturer is used alone.
     */
    public String getDeviceName() {
        final String manufacturer = Build.MANUFACTURER;
        final String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Adds the "SetupInfo" object (app version, phone, OS, dongle, demo mode and user level) to
     * the report JSON.
     */
    public void addCurrentProductInformation(GuiContext gc, Context context, JSONObject json) throws JSONException {
        JSONObject setupInfo = new JSONObject();
        String appVersion = gc.getAppVersionString();
        setupInfo.put("App version", appVersion != null ? appVersion : "-");
        setupInfo.put("Device type", getDeviceName());
        setupInfo.put("Device OS", "Android " + Build.VERSION.RELEASE);
        String dongleType = "-";
        if (gc.isHardwareConnected() && !gc.isInDemoMode()) {
            dongleType = gc.isMI301V2() ? "MI301 V2" : "MI301";
        }
        setupInfo.put("Dongle type", dongleType);
        setupInfo.put("Demo mode", gc.isInDemoMode() ? "Yes" : "No");
        setupInfo.put("User Level", String.valueOf(R10KPreferences.getCurrentUserLevel()));
        json.put("SetupInfo", setupInfo);
    }
}

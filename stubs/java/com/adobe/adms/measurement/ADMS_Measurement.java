/*
 * Stand-in for com.adobe.adms.measurement.ADMS_Measurement of the old Adobe AppMeasurement
 * library for Android (not served by any registry). Nothing is sent to a tracking server: the
 * variables set for a hit are kept until clearVars(), and each track() copies them into TRACKED
 * (readable by a run) and writes them to the log with the tag "ADMS_Measurement".
 */
package com.adobe.adms.measurement;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class ADMS_Measurement {

    private static final String TAG = "ADMS_Measurement";
    private static ADMS_Measurement instance;

    /** One sent hit: the variables as they were when track() was called. */
    public static final List<Map<String, String>> TRACKED = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private Activity activity;
    private boolean offlineTrackingEnabled;
    private String reportSuiteIDs;
    private String trackingServer;
    private String appState;
    private String channel;
    private String events;
    private final Map<Integer, String> props = new TreeMap<>();
    private final Map<Integer, String> eVars = new TreeMap<>();
    private final Map<Integer, String> hiers = new TreeMap<>();

    private ADMS_Measurement() {
    }

    public static synchronized ADMS_Measurement sharedInstance(Activity activity) {
        ADMS_Measurement measurement = sharedInstance();
        measurement.activity = activity;
        return measurement;
    }

    public static synchronized ADMS_Measurement sharedInstance() {
        if (instance == null) {
            instance = new ADMS_Measurement();
        }
        return instance;
    }

    public synchronized void startActivity(Activity activity) {
        this.activity = activity;
        Log.d(TAG, "startActivity " + activity);
    }

    public synchronized void stopActivity() {
        Log.d(TAG, "stopActivity " + activity);
        activity = null;
    }

    public synchronized void setOfflineTrackingEnabled(boolean enabled) {
        // The flag is only stored and copied into each hit as "offline". Unlike the Adobe library,
        // which queues hits while the device is offline, it changes nothing about how track()
        // behaves.
        offlineTrackingEnabled = enabled;
    }

    public synchronized void configureMeasurement(String reportSuiteIDs, String trackingServer) {
        this.reportSuiteIDs = reportSuiteIDs;
        this.trackingServer = trackingServer;
    }

    public synchronized void clearVars() {
        appState = null;
        channel = null;
        events = null;
        props.clear();
        eVars.clear();
        hiers.clear();
    }

    public synchronized void setAppState(String appState) {
        this.appState = appState;
    }

    public synchronized String getAppState() {
        return appState;
    }

    public synchronized void setEvents(String events) {
        this.events = events;
    }

    public synchronized String getEvents() {
        return events;
    }

    public synchronized void setChannel(String channel) {
        this.channel = channel;
    }

    public synchronized String getChannel() {
        return channel;
    }

    public synchronized void setProp(int index, String value) {
        props.put(index, value);
    }

    public synchronized String getProp(int index) {
        return props.get(index);
    }

    public synchronized void setEvar(int index, String value) {
        eVars.put(index, value);
    }

    public synchronized String getEvar(int index) {
        return eVars.get(index);
    }

    public synchronized void setHier(int index, String value) {
        hiers.put(index, value);
    }

    public synchronized String getHier(int index) {
        return hiers.get(index);
    }

    /** Records the current variables as one hit; they stay set until clearVars(). */
    public synchronized void track() {
        Map<String, String> hit = new LinkedHashMap<>();
        hit.put("reportSuite", reportSuiteIDs);
        hit.put("trackingServer", trackingServer);
        hit.put("offline", String.valueOf(offlineTrackingEnabled));
        hit.put("appState", appState);
        hit.put("channel", channel);
        hit.put("events", events);
        for (Map.Entry<Integer, String> e : props.entrySet()) {
            hit.put("prop" + e.getKey(), e.getValue());
        }
        for (Map.Entry<Integer, String> e : eVars.entrySet()) {
            hit.put("eVar" + e.getKey(), e.getValue());
        }
        for (Map.Entry<Integer, String> e : hiers.entrySet()) {
            hit.put("hier" + e.getKey(), e.getValue());
        }
        TRACKED.add(hit);
        Log.d(TAG, "track " + hit);
    }
}

/*
 * Stand-in for com.adobe.marketing.mobile.MobileCore of the Adobe Experience Platform Mobile SDK
 * (not served by any registry). Nothing is sent anywhere: every tracked state and action is kept,
 * in order, in TRACKED (readable by a run) and written to the log with the tag "MobileCore".
 */
package com.adobe.marketing.mobile;

import android.app.Application;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MobileCore {

    private static final String TAG = "MobileCore";

    /** One tracked hit: kind is "state", "action", "lifecycleStart" or "lifecyclePause". */
    public static final class Hit {
        public final String kind;
        public final String name;
        public final Map<String, String> data;

        Hit(String kind, String name, Map<String, String> data) {
            this.kind = kind;
            this.name = name;
            this.data = data == null ? Collections.<String, String>emptyMap() : new HashMap<>(data);
        }

        @Override
        public String toString() {
            return kind + " " + name + " " + data;
        }
    }

    /** Every hit in the order it was made. */
    public static final List<Hit> TRACKED = Collections.synchronizedList(new ArrayList<Hit>());
    /** Names of the registered extensions. */
    public static final Set<String> EXTENSIONS = Collections.synchronizedSet(new LinkedHashSet<String>());

    private static Application application;
    private static LoggingMode logLevel;

    private MobileCore() {
    }

    public static void setApplication(Application app) {
        application = app;
    }

    public static void setLogLevel(LoggingMode mode) {
        logLevel = mode;
    }

    /** Called by the extensions' registerExtension(): they need the application first. */
    static void registerExtension(String name) throws InvalidInitException {
        if (application == null) {
            throw new InvalidInitException("MobileCore.setApplication must be called before registering " + name);
        }
        EXTENSIONS.add(name);
        log("registered extension " + name);
    }

    public static void start(AdobeCallback<?> completionCallback) {
        log("started with extensions " + EXTENSIONS);
        if (completionCallback != null) {
            completionCallback.call(null);
        }
    }

    public static void configureWithAppID(String appID) {
        log("configured with app id " + appID);
    }

    public static void lifecycleStart(Map<String, String> additionalContextData) {
        record(new Hit("lifecycleStart", "", additionalContextData));
    }

    public static void lifecyclePause() {
        record(new Hit("lifecyclePause", "", null));
    }

    public static void trackState(String state, Map<String, String> contextData) {
        record(new Hit("state", state, contextData));
    }

    public static void trackAction(String action, Map<String, String> contextData) {
        record(new Hit("action", action, contextData));
    }

    private static void record(Hit hit) {
        TRACKED.add(hit);
        log(hit.toString());
    }

    private static void log(String message) {
        if (logLevel == LoggingMode.DEBUG) {
            Log.d(TAG, message);
        } else {
            Log.i(TAG, message);
        }
    }
}

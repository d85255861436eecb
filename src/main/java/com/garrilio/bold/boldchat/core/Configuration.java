package com.garrilio.bold.boldchat.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * A chat's configuration as the server gives it when the chat is created: the branded texts
 * ("Brandings", key to text) and the chat window settings ("Settings", key to value).
 */
public class Configuration {

    private final Map<String, String> brandings;
    private final Map<String, String> settings;

    public Configuration(JSONObject json) {
        brandings = toMap(json != null ? json.optJSONObject("Brandings") : null);
        settings = toMap(json != null ? json.optJSONObject("Settings") : null);
    }

    private static Map<String, String> toMap(JSONObject json) {
        if (json == null) return Collections.emptyMap();
        Map<String, String> map = new HashMap<>();
        for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, json.optString(key));
        }
        return Collections.unmodifiableMap(map);
    }

    public Map<String, String> getBrandings() {
        return brandings;
    }

    public Map<String, String> getSettings() {
        return settings;
    }
}

// Stand-in for React Native's WritableMap: the map a native method hands to JS.
package com.facebook.react.bridge;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * This is a class here, while React Native's WritableMap is an interface.
 */
public class WritableMap {
    private final LinkedHashMap<String, Object> values = new LinkedHashMap<>();

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public HashMap<String, Object> toHashMap() {
        return new HashMap<>(values);
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        values.forEach((key, value) -> {
            try {
                json.put(key, value == null ? JSONObject.NULL : value);
            } catch (Exception ignored) {
            }
        });
        return json.toString();
    }
}

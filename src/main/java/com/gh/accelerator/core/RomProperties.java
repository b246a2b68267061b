/*
 * Reads build properties from a given map, or through android.os.SystemProperties when the map is
 * null.
 */
package com.gh.accelerator.core;

import java.util.Map;

/**
 * The ROM's build properties: the given ones, or the system's when none are given.
 */
public class RomProperties {
    public final Map<String, String> properties;

    public RomProperties(Map<String, String> properties) {
        this.properties = properties;
    }

    /**
     * When a map is given, a key missing from it gives null, and the system is never consulted.
     */
    public String getProperty(String key) {
        if (properties != null) {
            return properties.get(key);
        }
        try {
            // The class is looked up reflectively; any failure, such as the class being absent
            // off-device, gives null.
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}

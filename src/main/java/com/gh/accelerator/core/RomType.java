/*
 * Enum of known ROMs with mutable fields. Each constant is one shared instance, so a checker's
 * write to version or majorVersion is seen everywhere until the next detection overwrites it.
 */
package com.gh.accelerator.core;

import android.os.Build;

/**
 * The ROM a device runs; the checkers fill in version and majorVersion when they match.
 */
public enum RomType {
    AmigoOS("Gionee"), Flyme("Meizu"), Other(null);

    public final String manufacturer;
    public String version;
    public int majorVersion;

    RomType(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    /**
     * The ROM's maker, or the device's for a ROM without one.
     */
    public String getManufacturer() {
        // For example, Other gives Build.MANUFACTURER, while a ROM with its own maker string
        // returns that string whatever the device reports.
        return manufacturer != null ? manufacturer : Build.MANUFACTURER;
    }
}

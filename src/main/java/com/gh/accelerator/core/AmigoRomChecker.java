/*
 * Recognises an Amigo ROM from the build display id. A value such as "amigo3.5b" matches; it is
 * passed to parseVersion and stored on RomType.AmigoOS before matchesFilter returns true.
 */
package com.gh.accelerator.core;

import android.text.TextUtils;

public class AmigoRomChecker extends VersionParser {

    @Override
    public boolean matchesFilter(RomProperties properties) {
        String version = properties.getProperty("ro.build.display.id");

        if(!TextUtils.isEmpty(version) && version.matches("amigo([\\d.]+)[a-zA-Z]*")) {
            parseVersion(version);
            RomType.AmigoOS.version = version;
            return true;
        }

        return false;
    }

    @Override
    public RomType versionInfo() {
        return RomType.AmigoOS;
    }
}

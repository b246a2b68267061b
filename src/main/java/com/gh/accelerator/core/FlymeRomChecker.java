package com.gh.accelerator.core;

import android.text.TextUtils;

public class FlymeRomChecker extends VersionParser {

    @Override
    public boolean matchesFilter(RomProperties properties) {
        String flymePublished = properties.getProperty("ro.flyme.published");
        String meizuSetupWizard = properties.getProperty("ro.meizu.setupwizard.flyme");

        if (TextUtils.isEmpty(flymePublished) && TextUtils.isEmpty(meizuSetupWizard)) {
            return false;
        }

        final String verName = properties.getProperty("ro.build.display.id");
        // Parses ro.build.display.id, which may be null or empty once the check above passes.
        parseVersion(verName);

        // Writes a field shared by every user of RomType.Flyme. The last successful match wins.
        RomType.Flyme.version = verName;

        return true;
    }

    @Override
    public RomType versionInfo() {
        return RomType.Flyme;
    }
}

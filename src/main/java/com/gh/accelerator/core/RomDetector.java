/*
 * Tries the Amigo checker first and then the Flyme one; the first checker that matches wins.
 */
package com.gh.accelerator.core;

public class RomDetector {

    /**
     * The first ROM whose checker matches the properties (the system's for null), else Other.
     */
    public static RomType detect(RomProperties properties) {
        if (properties == null) {
            properties = new RomProperties(null);
        }
        // New checkers are made on every call. Their order decides which ROM is reported when more
        // than one matches, and a match also writes the version fields onto the shared enum
        // constant.
        for (VersionParser checker : new VersionParser[]{new AmigoRomChecker(), new FlymeRomChecker()}) {
            if (checker.matchesFilter(properties)) {
                return checker.versionInfo();
            }
        }
        return RomType.Other;
    }
}

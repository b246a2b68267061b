/*
 * Subclasses supply a ROM filter and a RomType, and parseVersion writes the leading number of a
 * version string into that RomType's majorVersion.
 */
package com.gh.accelerator.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class VersionParser {
    /**
     * 过滤版本号（主版本号）
     */
    public abstract boolean matchesFilter(RomProperties properties);

    /**
     * 具体版本信息
     */
    public abstract RomType versionInfo();

    /**
     * 正则匹配版本字符串中的首个数字串，取其主版本号
     */
    public void parseVersion(String version) {
        // For "V12.5.1 stable", the first run is "12.5.1" and its part before the first dot is
        // "12", so majorVersion becomes 12. With no digit or dot nothing is set, and a parse
        // failure is printed.
        Pattern r = Pattern.compile("([\\d.]+)[^\\d]*");
        Matcher m = r.matcher(version);
        if (m.find()) {
            try {
                version = m.group(1);
                String main = version.split("\\.")[0];
                RomType versionInfo = versionInfo();
                versionInfo.majorVersion = Integer.parseInt(main);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

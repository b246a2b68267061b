package com.gh.accelerator.core;

/**
 * The plug-in control settings the control server sends; both are off until it says otherwise.
 */
public class ControlSettings {
    public boolean hideIcon;
    public boolean crashWhenStart;

    public boolean isHideIcon() {
        return hideIcon;
    }

    public boolean isCrashWhenStart() {
        return crashWhenStart;
    }

    @Override
    public String toString() {
        return "ControlSettings{hideIcon=" + hideIcon + ", crashWhenStart=" + crashWhenStart + "}";
    }
}

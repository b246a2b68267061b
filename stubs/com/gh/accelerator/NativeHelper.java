package com.gh.accelerator;

/**
 * Stand-in for the native speed library that the game process loads (a device-level host that is
 * not rebuilt here). It only keeps what the plug-in sets: the acceleration mode, the scale and
 * whether acceleration is on.
 */
public class NativeHelper {
    public static final int MODE_RECOMMENDED = 1;
    public static final int MODE_BACKUP = 2;

    private static final NativeHelper INSTANCE = new NativeHelper();

    private int accMode = MODE_RECOMMENDED;
    private int scale = 1;
    private boolean enabled;

    public static NativeHelper getInstance() {
        return INSTANCE;
    }

    public int getAccMode() {
        return accMode;
    }

    public int getOppositeMode() {
        return accMode == MODE_RECOMMENDED ? MODE_BACKUP : MODE_RECOMMENDED;
    }

    public void setAccMode(int mode) {
        accMode = mode;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}

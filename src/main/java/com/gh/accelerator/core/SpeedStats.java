/*
 * Holds a result code, -1 until set, and an average speed, and formats both as text.
 */
package com.gh.accelerator.core;

import com.gh.accelerator.annotation.UaccKeepClassMember;

import java.util.Locale;

public class SpeedStats {
    @UaccKeepClassMember
    public int code = -1;

    @UaccKeepClassMember
    public double avg_speed = 0;

    public double getAvgSpeed() {
        return avg_speed;
    }

    @Override
    public String toString() {
        // With the default locale, the decimal separator follows the device settings.
        return String.format(Locale.getDefault(), "code:%d, avg_speed:%f", code, avg_speed);
    }
}

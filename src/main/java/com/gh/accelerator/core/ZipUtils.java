package com.gh.accelerator.core;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.Utils;

public class ZipUtils {

    public static boolean isEmptyText(String text) {
        return text == null || text.trim().length() == 0;
    }

    /** The device's MAC address, "" when none is found; the given addresses are skipped. */
    public static String getMacAddress(String... excepts) {
        return DeviceUtils.getMacAddress(excepts);
    }

    public static void setWifiEnabled(boolean enabled) {
        NetworkUtils.setWifiEnabled(enabled);
    }

    public static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE);
    }

    /** Both slots' IMEIs joined by a comma; an empty slot is left out. */
    public static String combineImei(String imei0, String imei1) {
        if (TextUtils.isEmpty(imei0)) return imei1 == null ? "" : imei1;
        if (TextUtils.isEmpty(imei1) || imei0.equals(imei1)) return imei0;
        return imei0 + "," + imei1;
    }
}

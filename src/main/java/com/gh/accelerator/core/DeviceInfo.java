package com.gh.accelerator.core;

import android.content.Context;

/**
 * The device and app details sent with every statistics log and with the gid request.
 */
public class DeviceInfo {
    public String os;
    public String manufacturer;
    public String romVersion;
    public String model;
    public String androidVersion;
    public String androidId;
    public String packageName;
    public String appName;
    public String versionName;
    public String pluginVersion;
    public String firstStart;
    public String uuid;
    public String gid;
    public String deviceId;
    public String imei;
    public String network;
    public String mac;

    public DeviceInfo() {
    }

    public DeviceInfo(Context context) {
        packageName = context.getPackageName();
    }
}

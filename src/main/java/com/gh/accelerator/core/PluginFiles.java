package com.gh.accelerator.core;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * The plug-in's files: the APK its layouts are inflated from (the system property accplugin.apk,
 * else the one the build packages at target/accplugin.apk) and the folder of the saved Lua scripts.
 */
public class PluginFiles {
    public static final PluginFiles instance = new PluginFiles();

    public static PluginFiles getInstance() {
        return instance;
    }

    public File getPluginApkFile() {
        return new File(System.getProperty("accplugin.apk", "target/accplugin.apk"));
    }

    public File getLuaScriptsDir() {
        File dir = new File(Utils.getApp().getFilesDir(), "lua");
        FileUtils.createOrExistsDir(dir);
        return dir;
    }
}

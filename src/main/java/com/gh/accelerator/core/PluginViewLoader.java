/*
 * Loads views from a plug-in APK inside an activity. A single AssetManager, shared across
 * instances, is built once by reflection from the framework resources and the plug-in APK. Each
 * loader then wraps that AssetManager in Resources with the activity's display metrics and
 * configuration, adapts them for the screen, and inflates views with them.
 */
package com.gh.accelerator.core;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.View;

import java.io.File;

public class PluginViewLoader {

    /**
     * Shared by all loaders; it is built on the first loadResources call and reused afterwards.
     */
    public static AssetManager sharedAssets;
    public Resources resources;
    public ScreenAdapter resourceLoader;

    public Activity activity;

    /**
     * If reflection fails, the error is printed and resources stays null, so any later createView
     * call throws LoadException.
     */
    public PluginViewLoader(Activity activity) {
        try {
            this.activity = activity;
            resources = loadResources(activity);
            resourceLoader = new ScreenAdapter(resources);
            resourceLoader.adaptScreen();
        } catch (Reflection.Error error) {
            error.printStackTrace();
        }
    }

    // 用插件 apk 构造共享的 AssetManager，再据此创建 Resources
    public final Resources loadResources(Activity activity) throws Reflection.Error {
        if (sharedAssets == null) {
            String apkPath = PluginFiles.getInstance().getPluginApkFile().getAbsolutePath();
            AssetManager assetManager = null;
            try {
                assetManager = AssetManager.class.newInstance();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
                throw new Reflection.Error(e.getMessage());
            }
            // addAssetPath is looked up once and then invoked for each path: first the framework
            // resources when that file exists, then the plug-in APK.
            Reflection assetsReflection = Reflection.on(assetManager);
            assetsReflection.method("addAssetPath", String.class);
            File androidAssets = new File("/system/framework/framework-res.apk");
            if (androidAssets.exists())
                assetsReflection.invoke("/system/framework/framework-res.apk");
            assetsReflection.invoke(apkPath);
            sharedAssets = assetManager;
        }
        // A new Resources object is made on each call, but all of them share the same
        // AssetManager.
        return new Resources(sharedAssets, activity.getResources().getDisplayMetrics(), activity.getResources().getConfiguration());
    }

    /**
     * Throws LoadException when the plug-in resources did not load or the view was not inflated.
     */
    public View createView(boolean enableReplaceTheme, int viewResourceId) {
        if (resources == null) {
            throw new LoadException("plug-in resources not loaded");
        }
        // The view is inflated from the plug-in resources, and the flag controls whether the theme
        // is replaced.
        View view = new ThemeReplacer().loadView(activity, resources, enableReplaceTheme, viewResourceId, null, false);
        if (view == null) {
            throw new LoadException("view " + viewResourceId + " not inflated");
        }
        return view;
    }

    /**
     * A plug-in layout could not be loaded.
     */
    public static class LoadException extends RuntimeException {
        public LoadException(String message) {
            super(message);
        }
    }
}

/*
 * Inflates a layout from a separate Resources object inside a host activity. loadView stores its
 * arguments in fields, then replaceResources uses reflection to put the plugin resources and a new
 * theme into the activity's mResources and mTheme. It can also swap the base context's class
 * loader for the one that loaded PluginViewLoader, then calls inflateLayout, which reads the
 * stored fields. Every swapped field is put back in a finally block, so the activity keeps its own
 * resources, theme and loader even when inflation throws. Because state lives in fields, one
 * instance must not serve overlapping loadView calls.
 */
package com.gh.accelerator.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.Utils;

public class ThemeReplacer {

    /**
     * These are the inputs for one load; loadView writes all of them before replaceResources reads
     * them.
     */
    public Activity activity;
    public Resources pluginResources;
    public boolean replaceClassLoader;
    public int layoutId;
    public ViewGroup parentView;
    public boolean attachToRoot;

    /**
     * Holds the result of the last load; loadView clears it first, so a failed or skipped
     * inflation returns null.
     */
    public View inflatedView;

    // 调试信息只拼接，不输出
    private static void log(String message) {
    }

    public final void replaceResources() throws Reflection.ReflectionException {
        // Captured before any change so the outer finally can restore exactly these objects.
        Resources orignResources = activity.getResources();
        Resources.Theme orignTheme = activity.getTheme();
        log(String.format("orignResources = %s, orignTheme = %s, appTheme = %s", orignResources, orignTheme, Utils.getApp().getTheme()));

        Resources.Theme newTheme = pluginResources.newTheme();
        // force is false, but the theme is new and empty, so every attribute of this style is
        // applied.
        newTheme.applyStyle(android.R.style.Theme_Black_NoTitleBar_Fullscreen, false);
        log(String.format("newResources = %s, newTheme = %s", pluginResources, newTheme));


        // The fields are reached through Activity's superclass with the activity bound as the
        // target; only if that superclass were null is the activity instance itself wrapped.
        Class superClass = Activity.class.getSuperclass();
        log("Activity class => " + activity.getClass() + ", Activity.class super class => " + superClass);

        Reflection activityReflection;
        if (superClass == null) {
            activityReflection = Reflection.of(activity);
        } else {
            activityReflection = Reflection.ofClass(superClass);
            activityReflection.bindTo(activity);
            activityReflection.target = activity;
        }
        try {
            // select picks the field that the next set or get works on, so each set follows its
            // own select.
            activityReflection.select("mResources");
            activityReflection.set(pluginResources);
            activityReflection.select("mTheme");
            activityReflection.set(newTheme);

            if (replaceClassLoader) {
                //inflate the plugin view; levels above R take the O-R branch
                switch (Math.min(Build.VERSION.SDK_INT, Build.VERSION_CODES.R)) {
                    // Below KITKAT no case matches and there is no default, so nothing is inflated
                    // and loadView returns null.
                    case Build.VERSION_CODES.KITKAT:
                    case Build.VERSION_CODES.KITKAT_WATCH:
                    case Build.VERSION_CODES.LOLLIPOP:
                    case Build.VERSION_CODES.LOLLIPOP_MR1:
                    case Build.VERSION_CODES.M:
                    case Build.VERSION_CODES.N:
                    case Build.VERSION_CODES.N_MR1:
                        log("replacaseClassLoaderFor21_25");
                        // For API 19 to 25, the loader to swap sits in the mPackageInfo object of
                        // the base context, not in the context itself.
                        Reflection baseContextReflection = Reflection.of(activity.getBaseContext());
                        baseContextReflection.select("mPackageInfo");
                        Object mPackageInfo = baseContextReflection.get();
                        log("Activity baseContext mPackageInfo => " + mPackageInfo);
                        Reflection mPackageInfoRef = Reflection.of(mPackageInfo);

                        mPackageInfoRef.select("mClassLoader");
                        ClassLoader originClassLoader = (ClassLoader) mPackageInfoRef.get();
                        log("Activity baseContext mPackageInfo orgin mClassLoader => " + originClassLoader);
                        // The replacement is whichever loader loaded PluginViewLoader.
                        ClassLoader pluginClassLoader = PluginViewLoader.class.getClassLoader();
                        mPackageInfoRef.select("mClassLoader");
                        mPackageInfoRef.set(pluginClassLoader);
                        mPackageInfoRef.select("mClassLoader");
                        log("Activity baseContext mPackageInfo new mClassLoader => " + mPackageInfoRef.get());

                        // This finally puts the original loader back even if inflation throws,
                        // before the outer finally restores resources and theme.
                        try {
                            inflatedView = inflateLayout();
                        } finally {
                            mPackageInfoRef.select("mClassLoader");
                            mPackageInfoRef.set(originClassLoader);
                        }
                        break;

                    case Build.VERSION_CODES.O:
                    case Build.VERSION_CODES.O_MR1:
                    case Build.VERSION_CODES.P:
                    case Build.VERSION_CODES.Q:
                    case Build.VERSION_CODES.R:
                        log("replacaseClassLoaderFor26_28");
                        log("Activity.getBaseContext() class => " + activity.getBaseContext().getClass());
                        // From API 26 to 30, the loader is the base context's own mClassLoader
                        // field, swapped and restored the same way.
                        Reflection contextImplRef = Reflection.of(activity.getBaseContext());
                        contextImplRef.select("mClassLoader");
                        ClassLoader originClassLoader26 = (ClassLoader) contextImplRef.get();
                        log("Activity baseContext mPackageInfo orgin mClassLoader => " + originClassLoader26);
                        ClassLoader pluginClassLoader26 = PluginViewLoader.class.getClassLoader();
                        contextImplRef.select("mClassLoader");
                        contextImplRef.set(pluginClassLoader26);
                        contextImplRef.select("mClassLoader");
                        log("Activity baseContext mPackageInfo new mClassLoader => " + contextImplRef.get());

                        try {
                            inflatedView = inflateLayout();
                        } finally {
                            contextImplRef.select("mClassLoader");
                            contextImplRef.set(originClassLoader26);
                        }

                        break;

                }
            } else {
                // Without a loader swap, inflation still runs while the plugin resources and theme
                // are set on the activity.
                inflatedView = inflateLayout();
            }
        } finally {
            // Restores the original resources and theme so the activity keeps its own after
            // inflation, also when a step fails.
            activityReflection.select("mResources");
            activityReflection.set(orignResources);
            activityReflection.select("mTheme");
            activityReflection.set(orignTheme);
        }
    }

    public final View inflateLayout() {
        // The inflater is fetched during the swap, from the same activity whose fields were
        // replaced.
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        log("Activity  =>" + activity + ", Activity.inflater.getContext() =>" + inflater.getContext());
        log("Activity.getResources() => " + activity.getResources() + ", inflater.getContext().getResources() =>" + inflater.getContext().getResources());
        log("Activity.getTheme() => " + activity.getTheme() + ", inflater.getContext().getTheme() =>" + inflater.getContext().getTheme());
        log("Activity.getClassLoader() =>" + activity.getClassLoader().hashCode() + activity.getClassLoader());
        log("inflater.getContext() => " + inflater.getContext().getClassLoader().hashCode() + inflater.getContext().getClassLoader());
        log("PluginResource.class.getClassLoader() => " + PluginViewLoader.class.getClassLoader());

        // The layout id is looked up in pluginResources, not the activity's resources, so it must
        // be valid there; the parser is closed in finally whatever inflate does.
        XmlResourceParser xmlPullParser = pluginResources.getLayout(layoutId);
        log("mResId = " + layoutId + ", xmlPullParser = " + xmlPullParser);


        View view;
        try {
            // When attachToRoot is true and parentView is not null, LayoutInflater returns
            // parentView rather than the new root view.
            view = inflater.inflate( xmlPullParser , parentView, attachToRoot);
        } finally {
            xmlPullParser.close();
        }
        log("view =>"+view.toString());
        return view;
    }

    /**
     * Only ReflectionException is caught and printed, giving a null result; any other exception
     * reaches the caller after the finally blocks restore the activity.
     */
    public View loadView(Activity activity, Resources pluginResources, boolean replacaseClassLoader, int layoutId, ViewGroup parentView, boolean attachToRoot) {
        this.activity = activity;
        this.pluginResources = pluginResources;
        this.replaceClassLoader = replacaseClassLoader;
        this.layoutId = layoutId;
        this.parentView = parentView;
        this.attachToRoot = attachToRoot;
        inflatedView = null;

        try {
            replaceResources();
        } catch (Reflection.ReflectionException e) {
            e.printStackTrace();
        }
        return inflatedView;
    }
}

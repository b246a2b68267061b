/*
 * Rescales the DisplayMetrics of a Resources object so that a design width in dp fills the screen:
 * 640 dp in landscape and 360 dp in portrait. adaptScreen computes one scale factor and writes the
 * new density and scaledDensity to the object that getDisplayMetrics returns. It then writes the
 * same values to every DisplayMetrics held in a field of the Resources class hierarchy. The fields
 * it finds are cached in the static metricsFields, so the reflective scan runs once and later
 * calls from any instance only reapply the values.
 */
package com.gh.accelerator.core;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 屏幕适配：按设计宽度（横屏640dp，竖屏360dp）缩放density和scaledDensity
 */
public class ScreenAdapter {


    public Resources resources;
    //横屏设计宽度是640，竖屏设计宽度是360
    public final int designWidth;
    /**
     * Used as the portrait design width, not as a height.
     */
    public final int designHeight;

    public ScreenAdapter(Resources resources){
        this.resources = resources;
        designWidth = 640;
        designHeight= 360;
    }

    public void adaptScreen() {

        // Current screen width in dp, plus 0.5. For example, 1080 px at density 3.0 gives 360.5.
        float dpWidth = this.resources.getDisplayMetrics().widthPixels / this.resources.getDisplayMetrics().density + 0.5f;
        float scale;
        float targetDensity;
        float targetScaledDensity;

        DisplayMetrics displayMetrics = this.resources.getDisplayMetrics();
        int screenWidthPixels = displayMetrics.widthPixels;
        int screenHeightPixels = displayMetrics.heightPixels;
        Log.info(String.format(Locale.getDefault(),
                "((float) widthPixels / (float) heightPixels) = %f",
                (float) screenWidthPixels / screenHeightPixels));
        // A width greater than the height counts as landscape, and a square screen takes the
        // portrait branch. For example, a 1080×2340 screen at density 3.0 gives scale 360.5/360 ≈
        // 1.0014 and a density of about 3.004.
        if (((float) screenWidthPixels / (float) screenHeightPixels > 1)) {
            //横屏适配
            scale = dpWidth / (float)designWidth;
            Log.info("screen adapt landscape");
        } else {
            scale = dpWidth/(float)designHeight;
            Log.info("screen adapt portrait");
        }

        // Both values are multiplied by the same factor, so the ratio between scaledDensity and
        // density, which carries the font scale, is kept.
        targetDensity = this.resources.getDisplayMetrics().density * scale;
        targetScaledDensity = this.resources.getDisplayMetrics().scaledDensity * scale;

        this.resources.getDisplayMetrics().density = targetDensity;
        this.resources.getDisplayMetrics().scaledDensity = targetScaledDensity;

        // The list is null only before the first call. An empty list left by a scan still counts
        // as scanned, so the scan does not run again.
        if (metricsFields == null) {
            metricsFields = new ArrayList<Field>();
            //通过检索Resources及其父类的成员获取DisplayMetrics引用
            Class<?> acl = this.resources.getClass();
            do {
                Field[] fields = acl.getDeclaredFields();
                // A class that declares no fields ends the walk, so its superclasses are not
                // searched.
                if ((fields == null) || (fields.length <= 0)) {
                    break;
                }

                for (Field fd : fields) {
                    DisplayMetrics dm = null;
                    // Matches fields whose declared type DisplayMetrics can be assigned to, which
                    // includes Object-typed fields. A value that is not a DisplayMetrics fails the
                    // cast inside the try and is only logged.
                    Class<?> nfc = fd.getType();
                    //获取Resources的DisplayMetrics成员引用变量
                    if (nfc.isAssignableFrom(DisplayMetrics.class)) {
                        fd.setAccessible(true);
                        try {
                            dm = (DisplayMetrics) fd.get(this.resources);
                        } catch (Exception e) {
                            Log.error("getMetricsFromField: "
                                    + e.toString());
                        }

                        if (dm != null) {
                            metricsFields.add(fd);
                            //初始化修改DisplayMetrics的density和scaledDensity值
                            dm.density =  targetDensity;
                            dm.scaledDensity =  targetScaledDensity;
                        }
                    }
                }
                acl = acl.getSuperclass();
            } while (acl != null);
        } else {
            //直接修改在Resources列表中发现的Field的逻辑成员引用变量
            //到这里，Resources公开的方法getDisplayMetrics()返回的对象已被修改
            for (Field fd : metricsFields) {
                try {
                    DisplayMetrics dm = (DisplayMetrics) fd.get(this.resources);
                    //初始化修改DisplayMetrics的density和scaledDensity值
                    if (dm != null) {
                        dm.density = targetDensity;
                        dm.scaledDensity = targetScaledDensity;
                    }
                } catch (Exception e) {
                    Log.error("applyMetricsFields: " + e.toString());
                }
            }
        }

    }

    public static List<Field> metricsFields = null;
}

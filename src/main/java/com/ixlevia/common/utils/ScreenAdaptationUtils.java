/*
 * Rescales an activity's display metrics so that dp-based layouts match a fixed design size. init
 * records the application's original density values and the design dimensions once, and keeps the
 * original font ratio current across configuration changes. adapt and adaptWidth then overwrite
 * the activity's density, scaled density and dpi from its pixel size, and applyBaseDensity writes
 * the recorded originals back onto a context. init must run first, otherwise adapting does
 * nothing.
 */
package com.ixlevia.common.utils;

import android.app.Activity;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ScreenAdaptationUtils {

    private static float baseDensity;
    private static float baseScaledDensity;
    private static int baseDensityDpi;

    private static DisplayMetrics appDisplayMetrics;
    private static float designWidth;
    private static float designHeight;

    /**
     * 修复被系统更改过后的 density, 只修改 density, 其他属性需要由函数调用方自行适配
     *
     * @param context Context
     * @return Context
     */
    public static Context applyBaseDensity(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        displayMetrics.density = baseDensity;
        displayMetrics.scaledDensity = baseScaledDensity;
        displayMetrics.densityDpi = baseDensityDpi;
        return context;
    }

    private static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    private static void adaptDensity(@Nullable Activity activity, Orientation orientation) {
        // A null activity or orientation, or no earlier init, leaves the metrics untouched.
        if (activity != null && orientation != null && appDisplayMetrics != null) {

            DisplayMetrics activityDisplayMetrics = activity.getResources().getDisplayMetrics();
            float targetDensity = 1;
            switch (orientation) {

                case HEIGHT:
                    // Density is pixels per design unit; for example 1080 pixels across a design
                    // width of 360 gives 3.0, so 360 dp fill the screen.
                    targetDensity = (float) activityDisplayMetrics.heightPixels / designHeight;
                    break;

                case WIDTH:
                    targetDensity = (float) activityDisplayMetrics.widthPixels / designWidth;
                    break;
            }
            // Keeps the font scaling the user chose: with base values 2.75 and 3.025 (ratio 1.1)
            // and a target of 3.0, the scaled density becomes 3.3.
            float targetScaledDensity = targetDensity * (baseScaledDensity / baseDensity);
            // 160 dpi corresponds to density 1.0, so a density of 3.0 gives 480.
            int targetDensityDpi = (int) (160 * targetDensity);

            // The metrics object is changed in place, so only dimension conversions made after
            // this call see the new values.
            activityDisplayMetrics.density = targetDensity;
            activityDisplayMetrics.scaledDensity = targetScaledDensity;
            activityDisplayMetrics.densityDpi = targetDensityDpi;

        }
    }

    public static void init(@NonNull Context context, float designWidth, float designHeight) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        appDisplayMetrics = displayMetrics;
        ScreenAdaptationUtils.designWidth = designWidth;
        ScreenAdaptationUtils.designHeight = designHeight;

        // Zero means no earlier init. Repeated calls therefore update the design size and the
        // metrics reference, but keep the first base values and register a single callback.
        if (ScreenAdaptationUtils.baseDensity == 0) {
            baseDensity = displayMetrics.density;
            baseScaledDensity = displayMetrics.scaledDensity;
            baseDensityDpi = displayMetrics.densityDpi;

            context.registerComponentCallbacks(new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {
                    if (newConfig != null && newConfig.fontScale > 0) {
                        // Refreshes the stored font ratio after a font-size change, so later adapt
                        // calls scale text accordingly.
                        baseScaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
                    }
                }

                @Override
                public void onLowMemory() {

                }
            });
        }

    }

    public static void adaptWidth(Activity activity) {
        adaptDensity(activity, Orientation.WIDTH);
    }

    public static void adapt(Activity activity, Orientation orientation) {
       adaptDensity(activity, orientation);
    }

    public enum Orientation {
        WIDTH,
        HEIGHT
    }
}

package com.torvolio.ecg.pdf.buildconfig;

import android.content.res.Resources;

/**
 * Screen sizes: dp to pixels and the screen width in pixels.
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int dp(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int screenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}

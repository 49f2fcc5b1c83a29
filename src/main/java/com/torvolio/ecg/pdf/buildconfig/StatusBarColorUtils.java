/*
 * Sets an activity window's status bar to a given colour.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

/**
 * Colours the status bar.
 */
public final class StatusBarColorUtils {
    private StatusBarColorUtils() {
    }

    public static void setColor(Activity activity, int color) {
        Window window = activity.getWindow();
        // The colour shows only on a non-translucent bar whose background the window draws, so
        // both flags change first.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}

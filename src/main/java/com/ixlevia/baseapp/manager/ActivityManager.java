package com.ixlevia.baseapp.manager;

import android.app.Activity;

import com.torvolio.ecg.pdf.buildconfig.ActivityTracker;

/**
 * The activity on top, as the application tracks it.
 */
public final class ActivityManager {
    private ActivityManager() {
    }

    public static void finishCurrentActivity() {
        Activity current = ActivityTracker.getInstance().getCurrentActivity();
        if (current != null) {
            current.finish();
        }
    }
}

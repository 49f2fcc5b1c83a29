/*
 * Tracks the activity most recently created or resumed, holding it weakly. It also counts
 * activities started but not yet stopped and publishes whether that count is above zero to
 * App.inForeground.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.com.elvodor.omronplus.App;

import java.lang.ref.WeakReference;

/**
 * Follows the app's activities: the one last resumed is the current one, and the app is in the
 * foreground while any activity is started.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
    private static final ActivityTracker INSTANCE = new ActivityTracker();
    /**
     * Weak, so the tracker never keeps a finished activity alive; getCurrentActivity may return
     * null.
     */
    private WeakReference<Activity> current = new WeakReference<>(null);
    private int started;

    public static ActivityTracker getInstance() {
        return INSTANCE;
    }

    public Activity getCurrentActivity() {
        return current.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
        App.inForeground = true;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
        // Example: A started gives 1, B started gives 2, and A stopped gives 1, so the app stays
        // in the foreground; B stopped gives 0 and sets it false.
        App.inForeground = started > 0;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears only when the destroyed activity is still the current one, so a newer current
        // activity is kept.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}

/*
 * Reads and writes int and float settings in the private preferences file "omronplus_settings".
 * The file is opened through the application context on every call, so callers need no context of
 * their own.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.elvodor.omronplus.App;

/**
 * The app's settings kept across launches (measuring time, ECG wave scale and speed).
 */
public final class PreferenceHelper {
    private static final String FILE = "omronplus_settings";

    private PreferenceHelper() {
    }

    private static SharedPreferences prefs() {
        return App.getAppContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        // apply writes to disk in the background, but a getInt made right after already sees the
        // new value in memory.
        prefs().edit().putInt(key, value).apply();
    }

    public static float getFloat(String key, float defaultValue) {
        return prefs().getFloat(key, defaultValue);
    }
}

package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import cn.com.elvodor.omronplus.App;

/**
 * The application context the OGSC library was initialized with, and what it keeps about each
 * paired device: the preferences "OGSC_" + UID (the device's serial or product index) hold the
 * values saved after a connection ("bdaddr", "profile", "dci..." and the error numbers the
 * monitoring scan finds). Callers lock this class while they use the context. Code that is not
 * handed a context takes the application's from getContext.
 */
public final class AppContextHolder {
    public static Context context;

    private AppContextHolder() {
    }

    public static Context getContext() {
        return App.getAppContext();
    }

    private static SharedPreferences preferences(String uid) {
        return context == null || uid == null ? null : context.getSharedPreferences("OGSC_" + uid, 0);
    }

    /** Stores the string, int and long values of the bundle; a key given again is replaced. */
    public static synchronized void saveDeviceInfo(String uid, Bundle values) {
        SharedPreferences prefs = preferences(uid);
        if (prefs == null || values == null) {
            return;
        }
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : values.keySet()) {
            Object value = values.get(key);
            if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            }
        }
        editor.commit();
    }

    /** The link address saved for the UID, or defaultValue when none is known. */
    public static synchronized String getAddress(String uid, String defaultValue) {
        SharedPreferences prefs = preferences(uid);
        return prefs == null ? defaultValue : prefs.getString("bdaddr", defaultValue);
    }

    /** An int value saved for the UID, or -1 when none is known. */
    public static synchronized int getIntValue(String uid, String key) {
        SharedPreferences prefs = preferences(uid);
        return prefs == null ? -1 : prefs.getInt(key, -1);
    }
}

/*
 * Stores single values of mixed types in the private preferences file "omronplus_ble". The typed
 * SharedPreferences call is chosen by the runtime type of the value or the default. A value put as
 * one type must be read back with a default of that same type. Anything that is not Integer, Long,
 * Boolean or Float is stored as its toString.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 设备同步的缓存值（测量序列号、时间、用户信息），保存在应用的SharedPreferences中。
 * get returns a value of the default's type.
 */
public class PreferenceStore {
    private static final String FILE = "omronplus_ble";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences prefs = prefs(context);
        // The default picks the getter: get(ctx, key, 0L) calls getLong and returns a Long.
        // Reading a key that was stored under another type makes SharedPreferences throw
        // ClassCastException.
        if (defaultValue instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return prefs.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return prefs.getFloat(key, (Float) defaultValue);
        }
        // With a null default, a missing key returns null, and a stored non-primitive comes back
        // as its String form rather than its original type.
        return prefs.getString(key, defaultValue == null ? null : defaultValue.toString());
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            // Storing a null string through putString has the same effect in SharedPreferences as
            // removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public static void putInt(Context context, String key, int value) {
        // value is boxed to Integer here, so put takes its putInt branch.
        put(context, key, value);
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static Map<String, ?> getAll(Context context) {
        return prefs(context).getAll();
    }
}

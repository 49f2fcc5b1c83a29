/*
 * Defers one SharedPreferences lookup: each call() returns the long stored under key, or
 * defaultValue when the key is absent. The Long is unboxed for getLong, so a null defaultValue
 * throws NullPointerException when call() runs.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.SharedPreferences;

import java.util.concurrent.Callable;

final class PreferenceLongCallable implements Callable {
    private final SharedPreferences preferences;
    private final String key;
    private final Long defaultValue;

    PreferenceLongCallable(SharedPreferences preferences, String key, Long defaultValue) {
        this.preferences = preferences;
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public final Object call() throws Exception {
        return preferences.getLong(key, defaultValue);
    }
}

package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts, per patch MAC address, how often a history sync failed its integrity check and was
 * started again; the counts are kept in the app's preferences so they outlive the connection.
 */
public class RetryManager {

    private static final String PREFS_NAME = "ecg_patch_history_retry";
    private static final String KEY_MAX_RETRY = "max_retry_count";
    private static final int DEFAULT_MAX_RETRY = 1;

    private final SharedPreferences prefs;

    public RetryManager(Context context) {
        this.prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public int getRetryCount(String macAddress) {
        return prefs.getInt(macAddress, 0);
    }

    public void incrementRetryCount(String macAddress) {
        prefs.edit().putInt(macAddress, getRetryCount(macAddress) + 1).apply();
    }

    public void resetRetryCount(String macAddress) {
        prefs.edit().remove(macAddress).apply();
    }

    public int getMaxRetryCount() {
        return prefs.getInt(KEY_MAX_RETRY, DEFAULT_MAX_RETRY);
    }

    public void setMaxRetryCount(int maxRetryCount) {
        prefs.edit().putInt(KEY_MAX_RETRY, maxRetryCount).apply();
    }
}

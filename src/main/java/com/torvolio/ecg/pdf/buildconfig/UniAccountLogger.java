package com.torvolio.ecg.pdf.buildconfig;

import android.util.Log;

public final class UniAccountLogger {
    private static final String TAG = "uniaccount";
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        UniAccountLogger.enabled = enabled;
    }

    /**
     * When enabled, logs at error level under the uniaccount tag, with a fixed prefix before the
     * message.
     */
    public static void logError(String message) {
        if (enabled) {
            Log.e(TAG, "6.1.1 " + message);
        }
    }
}

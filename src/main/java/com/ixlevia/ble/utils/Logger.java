package com.ixlevia.ble.utils;

import android.util.Log;

/**
 * The BLE library's log: warnings are their arguments joined as one line, errors a message with
 * the exception that caused it.
 */
public final class Logger {
    private static final String TAG = "BleLib";

    private Logger() {
    }

    public static void w(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(arg);
        }
        Log.w(TAG, sb.toString());
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}

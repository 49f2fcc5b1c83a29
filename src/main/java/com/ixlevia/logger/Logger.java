package com.ixlevia.logger;

import android.util.Log;

/**
 * The app's debug log. Every method writes its arguments, joined, as one line of the Android log;
 * the short names are the levels and channels the callers log under.
 */
public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    private static String join(Object... args) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            sb.append(arg);
        }
        return sb.toString();
    }

    public static void log(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void logArgs(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void logValue(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void d(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void c(Object... args) {
        Log.d(TAG, join(args));
    }

    public static void l(Object... args) {
        Log.i(TAG, join(args));
    }

    public static void Q(Object... args) {
        Log.i(TAG, join(args));
    }

    public static void R(Object... args) {
        Log.i(TAG, join(args));
    }

    public static void T(Object... args) {
        Log.i(TAG, join(args));
    }

    public static void X(Object... args) {
        Log.i(TAG, join(args));
    }

    public static void m(Object... args) {
        Log.w(TAG, join(args));
    }

    public static void y(Object... args) {
        Log.w(TAG, join(args));
    }

    /**
     * The log's configuration: build() applies it.
     */
    public static class LogBuilder {
        public void build() {
        }
    }
}

/*
 * Formats each message as "method: message" through line and writes it to android.util.Log under
 * the caller's tag. The many names only forward to a handful of Log calls: i, info and log go to
 * Log.i, and the debug names go to Log.d. important, notice, k, warn and warning all go to Log.w,
 * and the error names go to Log.e. Variants taking a Throwable pass it on, so Log also prints its
 * stack trace.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.util.Log;

/**
 * The app's log: every line is "method: message" under the caller's tag. The callers name the
 * levels several ways (i/info/log, d/debug, important/notice/k, warn/warning, e/error/logException,
 * exception); each name logs at its level.
 */
public final class AppLogger {
    private AppLogger() {
    }

    /**
     * Both parts are concatenated as given, so a null method or message prints as "null" rather
     * than failing.
     */
    private static String line(String method, String message) {
        return method + ": " + message;
    }

    public static void i(String tag, String method, String message) {
        Log.i(tag, line(method, message));
    }

    public static void info(String tag, String method, String message) {
        i(tag, method, message);
    }

    public static void log(String tag, String method, String message) {
        i(tag, method, message);
    }

    public static void d(String tag, String method, String message) {
        Log.d(tag, line(method, message));
    }

    public static void d(Throwable e, String tag, String method, String message) {
        Log.d(tag, line(method, message), e);
    }

    public static void debug(String tag, String method, String message) {
        d(tag, method, message);
    }

    /**
     * important, notice and k log at Log.w, the same level as warn, so a log filter cannot tell
     * them apart from warnings.
     */
    public static void important(String tag, String method, String message) {
        Log.w(tag, line(method, message));
    }

    public static void notice(String tag, String method, String message) {
        important(tag, method, message);
    }

    public static void k(String tag, String method, String message) {
        important(tag, method, message);
    }

    public static void warn(String tag, String method, String message) {
        Log.w(tag, line(method, message));
    }

    public static void warning(Throwable e, String tag, String method, String message) {
        Log.w(tag, line(method, message), e);
    }

    public static void e(String tag, String method, String message) {
        Log.e(tag, line(method, message));
    }

    public static void error(String tag, String method, String message) {
        e(tag, method, message);
    }

    public static void error(Throwable e, String tag, String method, String message) {
        Log.e(tag, line(method, message), e);
    }

    public static void logException(String tag, String method, String message) {
        e(tag, method, message);
    }

    /**
     * Goes through error(Throwable, ...), so it logs at error level together with the stack trace.
     */
    public static void exception(Throwable e, String tag, String method, String message) {
        error(e, tag, method, message);
    }
}

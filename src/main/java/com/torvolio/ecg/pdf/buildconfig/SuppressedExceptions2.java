/*
 * Attaches a suppressed throwable through reflection; any failure, such as a null target or
 * self-suppression, is silently ignored.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class SuppressedExceptions2 {
    public static void addSuppressed(Throwable exception, Throwable suppressed) {
        try {
            Throwable.class.getDeclaredMethod("addSuppressed", new Class[]{Throwable.class}).invoke(exception, new Object[]{suppressed});
        } catch (Exception ignored) {
        }
    }
}

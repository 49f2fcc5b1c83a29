/*
 * Static helper that records one throwable as suppressed on another, finding addSuppressed by name
 * at run time on each call.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class ThrowableSuppressor {
    // Calls Throwable.addSuppressed reflectively; any failure is ignored.
    public static void addSuppressed(Throwable throwable, Throwable suppressed) {
        try {
            Throwable.class.getDeclaredMethod("addSuppressed", Throwable.class).invoke(throwable, suppressed);
        } catch (Exception e) {
        }
    }
}

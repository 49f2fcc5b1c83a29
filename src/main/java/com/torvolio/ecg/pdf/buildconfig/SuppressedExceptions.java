/*
 * Attaches one throwable to another as suppressed through reflection. Any failure to find or
 * invoke addSuppressed is swallowed, leaving the call with no effect.
 */
package com.torvolio.ecg.pdf.buildconfig;

public final class SuppressedExceptions
{

    public static void addSuppressed(Throwable throwable, Throwable throwable1)
    {
        try
        {
            Throwable.class.getDeclaredMethod("addSuppressed", new Class[] {
                Throwable.class
            }).invoke(throwable, new Object[] {
                throwable1
            });
        }
        catch(Exception exception) { }
    }
}

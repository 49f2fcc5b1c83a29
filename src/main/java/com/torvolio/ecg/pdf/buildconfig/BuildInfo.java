/*
 * Holds a mutable static build version string; the class cannot be instantiated and its init
 * method does nothing.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

public final class BuildInfo {
    public static String buildVersion = "2020e";

    private BuildInfo() {
        throw new AssertionError();
    }

    /**
     * @deprecated This method has no effect.
     */
    @Deprecated
    public static void init(Context context){}
}

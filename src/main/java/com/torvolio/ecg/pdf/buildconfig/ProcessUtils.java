package com.torvolio.ecg.pdf.buildconfig;

import android.app.Application;

/**
 * The name of the process this code runs in.
 */
public final class ProcessUtils {
    private ProcessUtils() {
    }

    public static String getProcessName() {
        return Application.getProcessName();
    }
}

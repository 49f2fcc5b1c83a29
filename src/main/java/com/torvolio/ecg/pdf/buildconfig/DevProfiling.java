/*
 * Lazily created singleton with one static check, isEnabled, which asks ModuleRegistry whether a
 * module under the given name is available.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.Nullable;

public final class DevProfiling {
    @Nullable
    private static DevProfiling instance = null;

    private DevProfiling() {
    }

    public static synchronized DevProfiling getInstance() {
        DevProfiling devProfiling;
        // The static synchronized method already holds the class lock, so this block takes the
        // same lock again.
        synchronized (DevProfiling.class) {
            if (instance == null) {
                instance = new DevProfiling();
            }
            devProfiling = instance;
        }
        return devProfiling;
    }

    public static final boolean isEnabled() {
        return ModuleRegistry.isModuleAvailable("mlkit-dev-profiling");
    }
}

/*
 * Runs each task synchronously on the calling thread, finishing before execute returns.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

final class DirectExecutor implements Executor {
    @Override
    public final void execute(@NonNull Runnable runnable) {
        runnable.run();
    }
}

/*
 * Thread factory that delegates creation but runs each task through TaskRunner.runTask.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.concurrent.ThreadFactory;

public final class WrappingThreadFactory
    implements ThreadFactory
{

    public final ThreadFactory delegate;

    public WrappingThreadFactory(ThreadFactory threadfactory)
    {
        delegate = threadfactory;
    }

    @Override
    public final Thread newThread(Runnable runnable)
    {
        // Each new thread runs a lambda that passes the original runnable to TaskRunner.runTask.
        return delegate.newThread(() -> TaskRunner.runTask(runnable));
    }
}

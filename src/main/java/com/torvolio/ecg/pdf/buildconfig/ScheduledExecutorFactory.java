/*
 * Supplies scheduled executors backed by a pool with one thread.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/** Creates a single-threaded scheduled executor. */
final class ScheduledExecutorFactory implements ExecutorSuppliers.ScheduledExecutorSupplier {

  /** {@inheritDoc} */
  @Override
  public final ScheduledExecutorService create() {
    Clock.getInstance();
    // The unconfigurable wrapper stops callers from casting the service back to change its pool
    // settings.
    return Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1));
  }
}

/*
 * Skips logging requests that arrive within 30 minutes of the last recorded log time, measured on
 * the elapsedRealtime clock, and sends the rest as single-event requests.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;
import android.os.SystemClock;

import androidx.annotation.VisibleForTesting;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Throttles logging so that an event is logged at most once per 30 minutes. The last log time is
 * updated from the callback of the logging task.
 */
public final class ThrottledEventLogger {

  private final AtomicLong lastLogTimeMs;
  private final TaskClient logger;

  @VisibleForTesting
  ThrottledEventLogger(Context context, String appId) {
    // -1 means nothing has been recorded yet, so the first call always logs.
    this.lastLogTimeMs = new AtomicLong(-1L);
    this.logger = ClientFactory2.getClient(context, ApiOptions.builder().setApi("mlkit:vision").build());
  }

  public synchronized void logThrottled(
      int event, int eventCode, long detectorStartTimeMillis, long detectionDurationMillis) {
    long currentTimeMs = SystemClock.elapsedRealtime();
    // Boundary: last time 1,000,000 ms and now 2,800,000 ms gives exactly 1,800,000 ms, still
    // skipped; one millisecond later logs.
    if (lastLogTimeMs.get() != -1L
        && currentTimeMs - lastLogTimeMs.get() <= TimeUnit.MINUTES.toMillis(30)) {
      return;
    }
    LogEvent logEvent =
        new LogEvent(
            event, eventCode, 0, detectorStartTimeMillis, detectionDurationMillis, null, null, 0);

    LogRequest logRequest = new LogRequest(0, Arrays.asList(logEvent));
    // Stores the time read at the start of this call, not when the callback runs; until it runs,
    // later calls still pass the check and may log again.
    logger.log(logRequest).h(e -> lastLogTimeMs.set(currentTimeMs));
  }

  public static ThrottledEventLogger create(Context context) {
    return new ThrottledEventLogger(context, "mlkit:vision");
  }
}

package com.torvolio.ecg.pdf.buildconfig;

import android.os.SystemClock;

/**
 * Milliseconds since boot, including deep sleep; wall-clock changes don't affect it.
 */
public class ElapsedRealtimeClock implements Clock {
    @Override
    public long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }
}

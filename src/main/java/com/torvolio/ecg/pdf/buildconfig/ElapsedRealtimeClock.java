/*
 * Supplies the datatransport Clock with milliseconds since boot, including deep sleep, from
 * SystemClock.elapsedRealtime.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.datatransport.runtime.time.Clock;
import android.os.SystemClock;

public class ElapsedRealtimeClock implements Clock {
    @Override
    public long getTime() {
        return SystemClock.elapsedRealtime();
    }
}

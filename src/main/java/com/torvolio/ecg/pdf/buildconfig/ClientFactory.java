/*
 * Produces CreationContext values that combine one application Context and two clocks, fixed at
 * construction, with a log source name given per call.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.datatransport.runtime.time.Clock;
import com.google.android.datatransport.runtime.backends.CreationContext;
import javax.inject.Inject;
import com.google.android.datatransport.runtime.time.WallTime;
import com.google.android.datatransport.runtime.time.Monotonic;
import android.content.Context;

class ClientFactory
{
    /**
     * The WallTime and Monotonic qualifiers choose which Clock binding the injector passes for
     * each of the two Clock parameters.
     */
    @Inject
    ClientFactory(Context applicationContext,
                  @WallTime Clock liteTimestampCalculator,
                  @Monotonic Clock elapsedRealtimeCalculator) {
        this.firstConfig = applicationContext;
        this.secondConfig = liteTimestampCalculator;
        this.thirdConfig = elapsedRealtimeCalculator;
    }

    private final Context firstConfig;
    private final Clock secondConfig;
    private final Clock thirdConfig;

    /**
     * Each call builds a new CreationContext, and only the name differs between calls.
     */
    CreationContext create(String logSourceName) {
        return CreationContext.create(firstConfig, secondConfig, thirdConfig, logSourceName);
    }
}

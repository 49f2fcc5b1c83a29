/*
 * An availability check that reports its feature as available for every context it is given.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

public class AlwaysSupportedFeature extends AvailabilityCheck {
    @Override
    public boolean isAvailable(Context context) {
        return true;
    }
}

/*
 * Provides two empty handlers, for location availability and location results; neither does
 * anything unless a subclass overrides it.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

public class LocationCallbackStub {

    public void onLocationAvailability(LocationAvailability availability) {
    }

    public void onLocationResult(LocationResult result) {
    }
}

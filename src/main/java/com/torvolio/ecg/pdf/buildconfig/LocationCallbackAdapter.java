/*
 * Bridges fused location callbacks to a held listener. Each availability change or location result
 * is wrapped, together with this adapter, in its own dispatch object and passed to the holder's d
 * method, while release calls the holder's a method under this object's lock.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

final class LocationCallbackAdapter extends FusedLocationCallback {

    private final com.google.android.gms.common.api.internal.f<LocationResultListener> listenerHolder;

    LocationCallbackAdapter(
            com.google.android.gms.common.api.internal.f<LocationResultListener> listenerHolder) {
        this.listenerHolder = listenerHolder;
    }

    public final synchronized void release() {
        listenerHolder.a();
    }

    @Override
    public final void onLocationAvailability(final LocationAvailability locationAvailability) {
        listenerHolder.d(new LocationAvailabilityDispatch(this, locationAvailability));
    }

    @Override
    public final void onLocationResult(final LocationResult locationResult) {
        listenerHolder.d(new LocationResultDispatch(this, locationResult));
    }
}

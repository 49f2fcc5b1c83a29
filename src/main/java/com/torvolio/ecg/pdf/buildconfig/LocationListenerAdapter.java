/*
 * Wraps each location change, with this adapter, in a LocationChangeDispatch for the holder's d
 * method; both that and release, which calls the holder's a method, synchronize on this object.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.location.Location;

final class LocationListenerAdapter extends LocationListenerBase {

    private final com.google.android.gms.common.api.internal.f<LocationTag> listenerHolder;

    LocationListenerAdapter(
            com.google.android.gms.common.api.internal.f<LocationTag> listenerHolder) {
        this.listenerHolder = listenerHolder;
    }

    public final synchronized void release() {
        listenerHolder.a();
    }

    @Override
    public final synchronized void onLocationChanged(Location location) {
        listenerHolder.d(new LocationChangeDispatch(this, location));
    }
}

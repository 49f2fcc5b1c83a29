/*
 * Latitude and longitude pair that travels through Android Parcels in SafeParcel format. The
 * annotations, writeToParcel and the creator constructor all use field ids 2 for latitude and 3
 * for longitude.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Parcel;
import android.os.Parcelable;

@SafeParcelAnnotations.ParcelClass(creator = "GeoPointCreator")
@SafeParcelAnnotations.Version(1)
public final class GeoPoint extends AbstractSafeParcelable {
    /**
     * CREATOR rebuilds instances from a Parcel. Its ids must match the ones that writeToParcel
     * writes.
     */
    public static final Parcelable.Creator<GeoPoint> CREATOR = new GeoPointCreator();
    @SafeParcelAnnotations.ParcelField(id = 2)
    public double latitude;
    @SafeParcelAnnotations.ParcelField(id = 3)
    public double longitude;

    public GeoPoint() {
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The header opened here is closed by finishObjectHeader using the returned position, so
        // both fields end up inside one object record.
        int beginObjectHeader = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeDouble(parcel, 2, this.latitude);
        SafeParcelWriter.writeDouble(parcel, 3, this.longitude);
        SafeParcelWriter.finishObjectHeader(parcel, beginObjectHeader);
    }

    @SafeParcelAnnotations.CreatorConstructor
    public GeoPoint(@SafeParcelAnnotations.ConstructorParam(id = 2) double latitude2, @SafeParcelAnnotations.ConstructorParam(id = 3) double longitude2) {
        this.latitude = latitude2;
        this.longitude = longitude2;
    }
}

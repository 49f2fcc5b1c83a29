/*
 * Reads an IntStringsPair from a parcel with the same field loop: field 2 is the int, field 3 the
 * string array, and reading stops once the parcel position reaches end.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntStringsPairCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.i0(parcel);
        // i stays 0 and strings null when fields 2 and 3 are missing from the parcel.
        int i = 0;
        String[] strings = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.X(parcel);
            int fieldId = SafeParcelReader.O(header);
            if (fieldId == 2) {
                i = SafeParcelReader.Z(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.h0(parcel, header);
            } else {
                strings = SafeParcelReader.H(parcel, header);
            }
        }
        SafeParcelReader.N(parcel, end);
        return new IntStringsPair(i, strings);
    }

    @Override
    public final Object[] newArray(int size) {
        return new IntStringsPair[size];
    }
}

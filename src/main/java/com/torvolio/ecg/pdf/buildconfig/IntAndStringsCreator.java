/*
 * Rebuilds a ParcelModels.IntAndStrings from a parcel by walking its fields until the position
 * returned by SafeParcelReader.i0, keeping field 2 as the int and field 3 as the string array.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class IntAndStringsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int intValue = 0;
        int end = SafeParcelReader.i0(parcel);

        String[] strings = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.X(parcel);
            int fieldId = SafeParcelReader.O(header);
            // Absent fields leave the int at 0 and the array null; any field id other than 2 or 3
            // is handed to h0 with its header.
            if (fieldId == 2) {
                intValue = SafeParcelReader.Z(parcel, header);
            } else if (fieldId != 3) {
                SafeParcelReader.h0(parcel, header);
            } else {
                strings = SafeParcelReader.H(parcel, header);
            }
        }
        SafeParcelReader.N(parcel, end);
        return new ParcelModels.IntAndStrings(intValue, strings);
    }

    @Override
    public final Object[] newArray(int size) {
        return new ParcelModels.IntAndStrings[size];
    }
}

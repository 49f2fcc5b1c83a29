/*
 * Implements a Parcelable.Creator that builds a ListResult by looping until the parcel position
 * reaches end and routing each entry by field id: 1 to items through ListItem.CREATOR, 2 to flag,
 * 3 to firstString and 4 to secondString, with any other id passed to h0.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class ListResultCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.i0(parcel);
        ArrayList items = null;
        String firstString = null;
        boolean flag = false;
        String secondString = null;
        // Fields absent from the parcel keep their defaults, a null list and strings and a false
        // flag, and a repeated id overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.X(parcel);
            int fieldId = SafeParcelReader.O(header);
            if (fieldId != 1) {
                if (fieldId == 2) {
                    flag = SafeParcelReader.P(parcel, header);
                } else if (fieldId != 3) {
                    if (fieldId != 4) {
                        SafeParcelReader.h0(parcel, header);
                    } else {
                        secondString = SafeParcelReader.G(parcel, header);
                    }
                } else {
                    firstString = SafeParcelReader.G(parcel, header);
                }
            } else {
                items = SafeParcelReader.L(parcel, header, ListItem.CREATOR);
            }
        }
        SafeParcelReader.N(parcel, end);
        return new ListResult(items, flag, firstString, secondString);
    }

    @Override
    public final Object[] newArray(int i) {
        // Returns a ListResult array of length i whose entries are all null.
        return new ListResult[i];
    }
}

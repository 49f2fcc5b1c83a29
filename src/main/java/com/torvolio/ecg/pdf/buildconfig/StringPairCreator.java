/*
 * Rebuilds a StringPair from a Parcel and makes StringPair arrays for Android's Parcelable.Creator
 * contract.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringPairCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int headerPosition = SafeParcelReader.i0(parcel);
        String firstString = null;
        String secondString = null;
        // Reads until parcel.dataPosition reaches the bound returned by i0. For each header taken
        // with X, the number from O picks the slot: 1 fills firstString, 2 fills secondString, and
        // any other number goes to h0. A slot whose number never appears stays null, and a
        // repeated number keeps the later value.
        while (parcel.dataPosition() < headerPosition) {
            int fieldHeader = SafeParcelReader.X(parcel);
            switch (SafeParcelReader.O(fieldHeader)) {
                case 1:
                    firstString = SafeParcelReader.G(parcel, fieldHeader);
                    break;
                case 2:
                    secondString = SafeParcelReader.G(parcel, fieldHeader);
                    break;
                default:
                    SafeParcelReader.h0(parcel, fieldHeader);
                    break;
            }
        }
        // N is called with the same bound once the loop ends, before the pair is built.
        SafeParcelReader.N(parcel, headerPosition);
        return new StringPair(firstString, secondString);
    }

    @Override
    public final Object[] newArray(int size) {
        // The array has the requested length, with every slot null.
        return new StringPair[size];
    }
}

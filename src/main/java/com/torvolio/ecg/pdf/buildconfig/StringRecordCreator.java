/*
 * Builds an is8 from a parcel by reading up to seven string fields keyed by ids 2 through 8.
 * Fields can arrive in any order, and the loop stops once the parcel position reaches n.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringRecordCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel source) {
        int n = SafeParcelReader.i0(source);
        String s1 = null;
        String s2 = null;
        String s3 = null;
        String s4 = null;
        String s5 = null;
        String s6 = null;
        String s7 = null;
        // A field id that never appears leaves its string null, and a repeated id keeps the last
        // value read.
        while (source.dataPosition() < n) {
            int pos = SafeParcelReader.X(source);
            switch (SafeParcelReader.O(pos)) {
                case 2:
                    s1 = SafeParcelReader.G(source, pos);
                    break;
                case 3:
                    s2 = SafeParcelReader.G(source, pos);
                    break;
                case 4:
                    s3 = SafeParcelReader.G(source, pos);
                    break;
                case 5:
                    s4 = SafeParcelReader.G(source, pos);
                    break;
                case 6:
                    s5 = SafeParcelReader.G(source, pos);
                    break;
                case 7:
                    s6 = SafeParcelReader.G(source, pos);
                    break;
                case 8:
                    s7 = SafeParcelReader.G(source, pos);
                    break;
                // Ids other than 2–8 are passed to h0 rather than stored.
                default:
                    SafeParcelReader.h0(source, pos);
            }
        }
        SafeParcelReader.N(source, n);
        // Strings for ids 2–8 go into the constructor as s1 to s7, in that order.
        return new is8(s1, s2, s3, s4, s5, s6, s7);
    }

    @Override
    public final Object[] newArray(int size) {
        return new is8[size];
    }
}

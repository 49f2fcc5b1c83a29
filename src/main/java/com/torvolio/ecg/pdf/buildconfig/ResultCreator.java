/*
 * Rebuilds Results.Result objects from a SafeParcel-encoded Parcel for the Parcelable framework.
 * createFromParcel reads the object header to find where the object ends, then reads field headers
 * in a loop, taking fields 2 and 3 as strings and field 4 as an int.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ResultCreator implements Parcelable.Creator
{
    @Override
    public final Object[] newArray(int size)
    {
        return new Results.Result[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel){
        int end = SafeParcelReader.validateObjectHeader(parcel);
        int intValue = 0;
        String secondString = null;
        String firstString = null;
        // Fields may appear in any order; each header carries the id that selects the branch.
        while (parcel.dataPosition() < end)
        {
            int header = SafeParcelReader.readHeader(parcel);
            int fieldId = SafeParcelReader.getFieldId(header);
            switch (fieldId)
            {
                // An id with no case of its own is passed over by its encoded length instead of
                // being misread.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
                case 2:
                    firstString = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    secondString = SafeParcelReader.createString(parcel, header);
                    break;
                case 4:
                    intValue = SafeParcelReader.readInt(parcel, header);
                    break;
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        // Fields missing from the parcel keep their defaults, null strings and 0; field 2 becomes
        // the first constructor argument.
        return new Results.Result(firstString, secondString, intValue);
    }
}

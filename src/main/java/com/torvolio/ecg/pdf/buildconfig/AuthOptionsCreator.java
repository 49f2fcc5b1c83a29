/*
 * Rebuilds an AuthOptions object from a Parcel written in SafeParcel format. createFromParcel
 * reads field headers until the object's end position, keeps each known field by its id and then
 * constructs the object; newArray supplies typed arrays for the Parcelable.Creator contract.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class AuthOptionsCreator implements Parcelable.Creator {


    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The defaults of 0 and null stand for fields absent from the parcel, since fields may
        // come in any order or not at all.
        int response_code = 0;
        int account_query = 0;
        int id_query = 0;
        Scope[] scopes = null;
        // validateObjectHeader returns the position where this object's data ends, and the loop
        // reads up to it.
        int validateInt = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < validateInt) {
            int readInt = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(readInt)) {
                case 1:
                    response_code = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 2:
                    account_query = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 3:
                    id_query = SafeParcelReader.readInt(parcel, readInt);
                    break;
                case 4:
                    scopes = SafeParcelReader.createTypedArray(parcel, readInt, Scope.CREATOR);
                    break;
                // Unknown ids are skipped by their encoded length, so extra fields do not break
                // reading.
                default:
                    SafeParcelReader.skipUnknownField(parcel, readInt);
                    break;
            }
        }
        // Checks that reading stopped exactly at the object's end position.
        SafeParcelReader.ensureAtEnd(parcel, validateInt);
        return new AuthOptions(response_code, account_query, id_query, scopes);
    }

    @Override
    public final Object[] newArray(int i) {
        return new AuthOptions[i];
    }
}

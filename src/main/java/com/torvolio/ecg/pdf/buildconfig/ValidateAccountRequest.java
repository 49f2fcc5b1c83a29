/*
 * Parcelable wrapper for one int, written as SafeParcel field id 1 inside an object header and
 * read back through ValidateAccountRequestCreator.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Parcel;
import android.os.Parcelable;

@Deprecated
@SafeParcelAnnotations.ParcelClass(creator = "ValidateAccountRequestCreator")
public final class ValidateAccountRequest extends AbstractSafeParcelable {
    public static final Parcelable.Creator<ValidateAccountRequest> CREATOR;

    static {
        CREATOR = new ValidateAccountRequestCreator();
    }

    @SafeParcelAnnotations.Field(id = 1)
    final int value;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        int value = this.value;
        // flags is reused to hold the header position returned by beginObjectHeader, which
        // finishObjectHeader needs to complete the header. The caller's flags value is not used.
        flags = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, value);
        SafeParcelWriter.finishObjectHeader(parcel, flags);
    }
    @SafeParcelAnnotations.CreatorConstructor
    ValidateAccountRequest(@SafeParcelAnnotations.ConstructorParam(id = 1) int n) {
        this.value = n;
    }
}

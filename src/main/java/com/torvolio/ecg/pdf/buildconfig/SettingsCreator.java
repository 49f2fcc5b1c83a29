/*
 * Rebuilds a SettingsRecord from a parcel in the format SettingsRecord's SafeParcelReader calls
 * expect. It reads the object header to find where the object ends, then reads field headers in a
 * loop and dispatches on each field id to fill local values. Fields missing from the parcel keep
 * the defaults 0, false or null, and unknown ids are skipped, so parcels with extra or missing
 * fields still load.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SettingsCreator implements Parcelable.Creator {
    @Override
    public final Object[] newArray(int size) {
        // Returns a SettingsRecord array of the requested size, with every slot null.
        return new SettingsRecord[size];
    }

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int endPosition = SafeParcelReader.validateObjectHeader(parcel);
        boolean isRepeat = false;
        String stringContent = null;
        int minCount = 0;
        int maxCount = 0;
        int unitCount = 0;
        int cuffTypeCode = 0;
        int systolic = 0;
        int diastolic = 0;
        // Stops at the end position from the header, so data after this object in the parcel is
        // left for the caller.
        while (parcel.dataPosition() < endPosition) {
            int field = SafeParcelReader.readHeader(parcel);
            // Ids 1 to 8 may arrive in any order; a repeated id overwrites the earlier value.
            switch (SafeParcelReader.getFieldId(field)) {
                case 1:
                    systolic = SafeParcelReader.readInt(parcel, field);
                    break;
                case 2:
                    diastolic = SafeParcelReader.readInt(parcel, field);
                    break;
                case 3:
                    minCount = SafeParcelReader.readInt(parcel, field);
                    break;
                case 4:
                    maxCount = SafeParcelReader.readInt(parcel, field);
                    break;
                case 5:
                    unitCount = SafeParcelReader.readInt(parcel, field);
                    break;
                case 6:
                    cuffTypeCode = SafeParcelReader.readInt(parcel, field);
                    break;
                case 7:
                    isRepeat = SafeParcelReader.readBoolean(parcel, field);
                    break;
                case 8:
                    stringContent = SafeParcelReader.createString(parcel, field);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, field);
                    break;
            }
        }
        // Confirms that reading stopped exactly at the end position taken from the header.
        SafeParcelReader.ensureAtEnd(parcel, endPosition);
        // The arguments follow field ids 1 to 8 in order, so a new field needs both a case above
        // and a place in this call.
        return new SettingsRecord(systolic, diastolic, minCount, maxCount, unitCount, cuffTypeCode, isRepeat, stringContent);
    }
}

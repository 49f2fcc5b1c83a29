/*
 * Rebuilds a SafeParcelPayload from a Parcel in SafeParcel format. The object header gives the end
 * position, fields are then read by ID until that position, and newArray supplies typed arrays for
 * the Parcelable framework.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SafeParcelCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // A field missing from the parcel keeps its default: 0 for fields 1 and 3, null for the
        // string.
        int field1 = 0;
        String str = null;
        int field3 = 0;
        while (parcel.dataPosition() < end) {
            // 读取每个字段的数据，并根据字段的ID来判断字段的含义
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    // 表示字段是整型
                    field1 = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    // 表示字段是字符串类型
                    str = SafeParcelReader.createString(parcel, header);
                    break;
                case 3:
                    // 表示字段是整型
                    field3 = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    // Unknown IDs are skipped using the size in their header, so parcels with
                    // extra fields still parse.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if reading did not stop exactly at end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        SafeParcelPayload safeParcelPayload = new SafeParcelPayload(field1, str, field3);
        return safeParcelPayload;
    }

    @Override
    public final Object[] newArray(int size) {
        return new SafeParcelPayload[size];
    }
}

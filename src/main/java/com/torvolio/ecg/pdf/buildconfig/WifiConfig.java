/*
 * Immutable Wi-Fi settings of SSID, password and encryption type that travel through Android
 * Parcels. writeToParcel writes each field under the numeric id its annotations declare, 1 to 3,
 * between a header start and finish, and the same ids appear on the constructor parameters.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

@SafeParcelAnnotations.ParcelClass(creator = "WiFiParcelCreator")
public final class WifiConfig
        extends AbstractSafeParcelable {
    /**
     * Creator Android uses to rebuild instances from a Parcel; it is the class named in the
     * ParcelClass annotation.
     */
    public static final Parcelable.Creator<com.torvolio.ecg.pdf.buildconfig.WifiConfig> CREATOR = new WiFiParcelCreator();
    @Nullable
    @SafeParcelAnnotations.ParcelField(getter = "getSsid", id = 1)
    private final String ssid;
    @Nullable
    @SafeParcelAnnotations.ParcelField(getter = "getPassword", id = 2)
    private final String password;
    @SafeParcelAnnotations.ParcelField(getter = "getEncryptionType", id = 3)
    private final int encryptionType;

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // The position returned here must be passed to finishObjectHeader after every field is
        // written.
        int headerPosition = SafeParcelWriter.beginObjectHeader(parcel);
        // These ids must stay in step with the field and constructor annotations; changing one
        // without the others breaks the pairing of values with fields.
        SafeParcelWriter.writeString(parcel, 1, this.ssid, false);
        SafeParcelWriter.writeString(parcel, 2, this.password, false);
        SafeParcelWriter.writeInt(parcel, 3, this.encryptionType);
        SafeParcelWriter.finishObjectHeader(parcel, headerPosition);
    }

    @SafeParcelAnnotations.CreatorConstructor
    public WifiConfig(
            @Nullable @SafeParcelAnnotations.ConstructorParam(id = 1) String ssid,
            @Nullable @SafeParcelAnnotations.ConstructorParam(id = 2) String password,
            @SafeParcelAnnotations.ConstructorParam(id = 3) int encryptionType
    ) {
        this.ssid = ssid;
        this.password = password;
        this.encryptionType = encryptionType;
    }

    @Nullable
    public final String getPassword() {
        return this.password;
    }

    @Nullable
    public final String getSsid() {
        return this.ssid;
    }

    public final int getEncryptionType() {
        return this.encryptionType;
    }
}

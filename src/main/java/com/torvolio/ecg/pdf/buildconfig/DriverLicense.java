/*
 * Holds the fourteen text fields of a driver's license as an immutable Android Parcelable in the
 * SafeParcelable format. Each field has a fixed numeric id that appears in three places: the field
 * annotation, the matching constructor parameter and writeToParcel. The generated
 * DriverLicenseParcelCreator reads those ids back and calls the annotated constructor, so all
 * three places must stay in step. Every value, dates included, is an unparsed nullable String.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

@SafeParcelable.Class(creator = "DriverLicenseParcelCreator")
public final class DriverLicense extends AbstractSafeParcelable {
    /**
     * Android looks up this static CREATOR by name to rebuild an instance from a Parcel, passing
     * the decoded values to the annotated constructor.
     */
    public static final Parcelable.Creator<DriverLicense> CREATOR = new DriverLicenseParcelCreator();
    /**
     * The ids 1 to 14 are part of the parcel format, so renumbering a field changes what readers
     * decode for it.
     */
    @Nullable
    @SafeParcelable.Field(getter = "getDocumentType", id = 1)
    private final String documentType;
    @Nullable
    @SafeParcelable.Field(getter = "getFirstName", id = 2)
    private final String firstName;
    @Nullable
    @SafeParcelable.Field(getter = "getMiddleName", id = 3)
    private final String middleName;
    @Nullable
    @SafeParcelable.Field(getter = "getLastName", id = 4)
    private final String lastName;
    @Nullable
    @SafeParcelable.Field(getter = "getGender", id = 5)
    private final String gender;
    @Nullable
    @SafeParcelable.Field(getter = "getAddressStreet", id = 6)
    private final String addressStreet;
    @Nullable
    @SafeParcelable.Field(getter = "getAddressCity", id = 7)
    private final String addressCity;
    @Nullable
    @SafeParcelable.Field(getter = "getAddressState", id = 8)
    private final String addressState;
    @Nullable
    @SafeParcelable.Field(getter = "getAddressZip", id = 9)
    private final String addressZip;
    @Nullable
    @SafeParcelable.Field(getter = "getLicenseNumber", id = 10)
    private final String licenseNumber;
    @Nullable
    @SafeParcelable.Field(getter = "getIssueDate", id = 11)
    private final String issueDate;
    @Nullable
    @SafeParcelable.Field(getter = "getExpiryDate", id = 12)
    private final String expiryDate;
    @Nullable
    @SafeParcelable.Field(getter = "getBirthDate", id = 13)
    private final String birthDate;
    @Nullable
    @SafeParcelable.Field(getter = "getIssuingCountry", id = 14)
    private final String issuingCountry;

    /**
     * Writes one length-prefixed object with each field tagged by its id, in id order; flags is
     * not used.
     */
    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // Reserves the object header and returns its position, which finishObjectHeader needs
        // later.
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        // With writeNull set to false, a null value is left out entirely rather than written as an
        // explicit null, so a reader sees that id as absent.
        SafeParcelWriter.writeString(parcel, 1, this.documentType, false);
        SafeParcelWriter.writeString(parcel, 2, this.firstName, false);
        SafeParcelWriter.writeString(parcel, 3, this.middleName, false);
        SafeParcelWriter.writeString(parcel, 4, this.lastName, false);
        SafeParcelWriter.writeString(parcel, 5, this.gender, false);
        SafeParcelWriter.writeString(parcel, 6, this.addressStreet, false);
        SafeParcelWriter.writeString(parcel, 7, this.addressCity, false);
        SafeParcelWriter.writeString(parcel, 8, this.addressState, false);
        SafeParcelWriter.writeString(parcel, 9, this.addressZip, false);
        SafeParcelWriter.writeString(parcel, 10, this.licenseNumber, false);
        SafeParcelWriter.writeString(parcel, 11, this.issueDate, false);
        SafeParcelWriter.writeString(parcel, 12, this.expiryDate, false);
        SafeParcelWriter.writeString(parcel, 13, this.birthDate, false);
        SafeParcelWriter.writeString(parcel, 14, this.issuingCountry, false);
        // Must run last: it back-fills the header at headerStart with the byte length written
        // since then, which lets a reader skip the whole object.
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }

    /**
     * Parameter ids must match the field ids. Values are stored as given, with no validation.
     */
    @SafeParcelable.Constructor
    public DriverLicense(@Nullable @SafeParcelable.Param(id = 1) String documentType, @Nullable @SafeParcelable.Param(id = 2) String firstName, @Nullable @SafeParcelable.Param(id = 3) String middleName, @Nullable @SafeParcelable.Param(id = 4) String lastName, @Nullable @SafeParcelable.Param(id = 5) String gender, @Nullable @SafeParcelable.Param(id = 6) String addressStreet, @Nullable @SafeParcelable.Param(id = 7) String addressCity, @Nullable @SafeParcelable.Param(id = 8) String addressState, @Nullable @SafeParcelable.Param(id = 9) String addressZip, @Nullable @SafeParcelable.Param(id = 10) String licenseNumber, @Nullable @SafeParcelable.Param(id = 11) String issueDate, @Nullable @SafeParcelable.Param(id = 12) String expiryDate, @Nullable @SafeParcelable.Param(id = 13) String birthDate, @Nullable @SafeParcelable.Param(id = 14) String issuingCountry) {
        this.documentType = documentType;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.gender = gender;
        this.addressStreet = addressStreet;
        this.addressCity = addressCity;
        this.addressState = addressState;
        this.addressZip = addressZip;
        this.licenseNumber = licenseNumber;
        this.issueDate = issueDate;
        this.expiryDate = expiryDate;
        this.birthDate = birthDate;
        this.issuingCountry = issuingCountry;
    }
}

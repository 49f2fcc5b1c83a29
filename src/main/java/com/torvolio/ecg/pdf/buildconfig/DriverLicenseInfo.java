/*
 * Holds fourteen nullable text fields of a driver license record (names, gender, address, license
 * number, dates, issuing country) and moves them across an Android Parcel in the SafeParcelable
 * format. The constructor takes the values in field-id order 1 to 14 and stores them as given. The
 * getters return them unchanged, and writeToParcel writes each value under the same id, between an
 * object header and its finish call. The format tags every value with its id, so the ids in the
 * field annotations, the constructor @Param annotations and writeToParcel must stay identical for
 * each field.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

@SafeParcelable.Class(creator = "DriverLicenseParcelCreator")
public final class DriverLicenseInfo extends AbstractSafeParcelable {

    /**
     * Android finds this public static CREATOR field by name when rebuilding instances from a
     * Parcel. The class-level annotation names the same creator type.
     */
    public static final Parcelable.Creator<DriverLicenseInfo> CREATOR = new DriverLicenseParcelCreator();

    @SafeParcelable.Field(id = 1, getter = "getDocumentType")
    @Nullable
    private final String documentType;

    @SafeParcelable.Field(id = 2, getter = "getFirstName")
    @Nullable
    private final String firstName;

    @SafeParcelable.Field(id = 3, getter = "getMiddleName")
    @Nullable
    private final String middleName;

    @SafeParcelable.Field(id = 4, getter = "getLastName")
    @Nullable
    private final String lastName;

    @SafeParcelable.Field(id = 5, getter = "getGender")
    @Nullable
    private final String gender;

    @SafeParcelable.Field(id = 6, getter = "getAddressStreet")
    @Nullable
    private final String addressStreet;

    @SafeParcelable.Field(id = 7, getter = "getAddressCity")
    @Nullable
    private final String addressCity;

    @SafeParcelable.Field(id = 8, getter = "getAddressState")
    @Nullable
    private final String addressState;

    @SafeParcelable.Field(id = 9, getter = "getAddressZip")
    @Nullable
    private final String addressZip;

    @SafeParcelable.Field(id = 10, getter = "getLicenseNumber")
    @Nullable
    private final String licenseNumber;

    /**
     * Dates are stored as plain strings with no parsing or format check, so callers get back
     * exactly the text that was supplied.
     */
    @SafeParcelable.Field(id = 11, getter = "getIssueDate")
    @Nullable
    private final String issueDate;

    @SafeParcelable.Field(id = 12, getter = "getExpiryDate")
    @Nullable
    private final String expiryDate;

    @SafeParcelable.Field(id = 13, getter = "getBirthDate")
    @Nullable
    private final String birthDate;

    @SafeParcelable.Field(id = 14, getter = "getIssuingCountry")
    @Nullable
    private final String issuingCountry;

    /**
     * Stores every argument as passed, with no validation, trimming or defaulting. Any of the
     * fourteen may be null.
     */
    @SafeParcelable.Constructor
    public DriverLicenseInfo(@Nullable @SafeParcelable.Param(id = 1) String documentType,
                      @Nullable @SafeParcelable.Param(id = 2) String firstName,
                      @Nullable @SafeParcelable.Param(id = 3) String middleName,
                      @Nullable @SafeParcelable.Param(id = 4) String lastName,
                      @Nullable @SafeParcelable.Param(id = 5) String gender,
                      @Nullable @SafeParcelable.Param(id = 6) String addressStreet,
                      @Nullable @SafeParcelable.Param(id = 7) String addressCity,
                      @Nullable @SafeParcelable.Param(id = 8) String addressState,
                      @Nullable @SafeParcelable.Param(id = 9) String addressZip,
                      @Nullable @SafeParcelable.Param(id = 10) String licenseNumber,
                      @Nullable @SafeParcelable.Param(id = 11) String issueDate,
                      @Nullable @SafeParcelable.Param(id = 12) String expiryDate,
                      @Nullable @SafeParcelable.Param(id = 13) String birthDate,
                      @Nullable @SafeParcelable.Param(id = 14) String issuingCountry) {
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

    /**
     * Getters are final and return the stored reference directly. A null result means null was
     * passed to the constructor for that field.
     */
    @Nullable
    public final String getIssuingCountry() {
        return this.issuingCountry;
    }

    @Nullable
    public final String getLastName() {
        return this.lastName;
    }

    @Nullable
    public final String getLicenseNumber() {
        return this.licenseNumber;
    }

    @Nullable
    public final String getMiddleName() {
        return this.middleName;
    }

    @Nullable
    public final String getAddressCity() {
        return this.addressCity;
    }

    @Nullable
    public final String getAddressState() {
        return this.addressState;
    }

    @Nullable
    public final String getAddressStreet() {
        return this.addressStreet;
    }

    @Nullable
    public final String getAddressZip() {
        return this.addressZip;
    }

    @Nullable
    public final String getBirthDate() {
        return this.birthDate;
    }

    @Nullable
    public final String getDocumentType() {
        return this.documentType;
    }

    @Nullable
    public final String getExpiryDate() {
        return this.expiryDate;
    }

    @Nullable
    public final String getFirstName() {
        return this.firstName;
    }

    @Nullable
    public final String getGender() {
        return this.gender;
    }

    @Nullable
    public final String getIssueDate() {
        return this.issueDate;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // beginObjectHeader reserves a size slot and returns its position. finishObjectHeader
        // later fills that slot with the byte length of everything written in between, so every
        // field write must sit between these two calls.
        int valuesPos = SafeParcelWriter.beginObjectHeader(dest);
        // The false flag means a null string is skipped instead of being written as an explicit
        // empty entry, so the reader finds that id absent.
        SafeParcelWriter.writeString(dest, 1, this.documentType, false);
        SafeParcelWriter.writeString(dest, 2, this.firstName, false);
        SafeParcelWriter.writeString(dest, 3, this.middleName, false);
        SafeParcelWriter.writeString(dest, 4, this.lastName, false);
        SafeParcelWriter.writeString(dest, 5, this.gender, false);
        SafeParcelWriter.writeString(dest, 6, this.addressStreet, false);
        SafeParcelWriter.writeString(dest, 7, this.addressCity, false);
        SafeParcelWriter.writeString(dest, 8, this.addressState, false);
        SafeParcelWriter.writeString(dest, 9, this.addressZip, false);
        SafeParcelWriter.writeString(dest, 10, this.licenseNumber, false);
        SafeParcelWriter.writeString(dest, 11, this.issueDate, false);
        SafeParcelWriter.writeString(dest, 12, this.expiryDate, false);
        SafeParcelWriter.writeString(dest, 13, this.birthDate, false);
        SafeParcelWriter.writeString(dest, 14, this.issuingCountry, false);
        // Must run last. Writes placed after it would fall outside the recorded object size.
        SafeParcelWriter.finishObjectHeader(dest, valuesPos);
    }
}

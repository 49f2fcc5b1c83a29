/*
 * Holds barcode values as an immutable snapshot, copied once from a BarcodeOptionsBuilder through
 * that class's static accessors and exposed only through nullable getters. Each getter carries a
 * FieldId annotation giving its numeric field id. The getters are declared out of id order, so the
 * annotation, not the declaration order, ties a getter to its id.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.Nullable;

import com.google.android.gms.internal.mlkit_vision_barcode.zzcv;

public final class BarcodeInfo {
    private final String displayValue;
    private final String rawValue;
    private final String title;
    private final String description;
    private final zzcv format;
    private final String extra;
    /**
     * The flags and codes are boxed, so null can mean a value that was never set, as distinct from
     * false or 0.
     */
    private final Boolean flagTen;
    private final Boolean flagEleven;
    private final Boolean flagTwelve;
    private final Integer codeThirteen;
    private final Integer codeFourteen;

    /**
     * This constructor is package-private, so instances come from code in this package. Every
     * value is read from the builder here, once; later reassignments inside the builder do not
     * reach this object.
     */
    BarcodeInfo(BarcodeOptionsBuilder builder, BarcodeExtras extras) {
        this.displayValue = BarcodeOptionsBuilder.getDisplayValue(builder);
        this.rawValue = BarcodeOptionsBuilder.getRawValue(builder);
        this.title = BarcodeOptionsBuilder.getTitle(builder);
        this.description = BarcodeOptionsBuilder.getDescription(builder);
        this.format = BarcodeOptionsBuilder.getFormat(builder);
        this.extra = BarcodeOptionsBuilder.getExtra(builder);
        this.flagTen = BarcodeOptionsBuilder.getFlagTen(builder);
        this.flagEleven = BarcodeOptionsBuilder.getFlagEleven(builder);
        this.flagTwelve = BarcodeOptionsBuilder.getFlagTwelve(builder);
        this.codeThirteen = BarcodeOptionsBuilder.getCodeThirteen(builder);
        this.codeFourteen = BarcodeOptionsBuilder.getCodeFourteen(builder);
    }

    /**
     * May return null, as annotated; the value is whatever the builder held when this object was
     * built.
     */
    @Nullable
    @FieldId(
            id = 8
    )
    public final zzcv getFormat() {
        return this.format;
    }

    @Nullable
    @FieldId(
            id = 10
    )
    public final Boolean getFlagTen() {
        return this.flagTen;
    }

    @Nullable
    @FieldId(
            id = 12
    )
    public final Boolean getFlagTwelve() {
        return this.flagTwelve;
    }

    @Nullable
    @FieldId(
            id = 11
    )
    public final Boolean getFlagEleven() {
        return this.flagEleven;
    }

    @Nullable
    @FieldId(
            id = 13
    )
    public final Integer getCodeThirteen() {
        return this.codeThirteen;
    }

    @Nullable
    @FieldId(
            id = 14
    )
    public final Integer getCodeFourteen() {
        return this.codeFourteen;
    }

    @Nullable
    @FieldId(
            id = 1
    )
    public final String getDisplayValue() {
        return this.displayValue;
    }

    @Nullable
    @FieldId(
            id = 2
    )
    public final String getRawValue() {
        return this.rawValue;
    }

    @Nullable
    @FieldId(
            id = 9
    )
    public final String getExtra() {
        return this.extra;
    }

    @Nullable
    @FieldId(
            id = 4
    )
    public final String getTitle() {
        return this.title;
    }

    @Nullable
    @FieldId(
            id = 5
    )
    public final String getDescription() {
        return this.description;
    }
}

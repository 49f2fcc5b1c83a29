package com.torvolio.ecg.pdf.buildconfig;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SafeParcelable wrapper for {@link StringToIntConverter}.
 */
@ParcelAnnotations.ParcelClass(creator = "ConverterWrapperCreator")
public final class StringToIntConverterWrapper extends AbstractSafeParcelable {
  /**
   * Field ids 1 and 2 must match across the annotations, the creator constructor and
   * writeToParcel. Changing one alone breaks reading parcels.
   */
  public static final Parcelable.Creator<StringToIntConverterWrapper> CREATOR =
      new ConverterWrapperCreator();

  /**
   * The version code of the class.
   */
  @ParcelAnnotations.VersionField(id = 1)
  final int versionCode;

  @ParcelAnnotations.ParcelField(id = 2, getter = "getStringToIntConverter")
  private final StringToIntConverter converter;

  @ParcelAnnotations.CreatorConstructor
  StringToIntConverterWrapper(@ParcelAnnotations.ConstructorParam(id = 1) int versionCode,
      @ParcelAnnotations.ConstructorParam(id = 2) StringToIntConverter converter) {
    this.versionCode = versionCode;
    this.converter = converter;
  }

  /**
   * Creates an instance of type {@link StringToIntConverterWrapper}. The provided {@code
   * converter} must be an instance of {@link StringToIntConverter}, otherwise an {@link
   * IllegalArgumentException} will be thrown.
   */
  public static StringToIntConverterWrapper wrap(
      com.google.android.gms.common.server.response.a_2.b converter) {
    // Only StringToIntConverter can be wrapped. Any other converter, including null, throws
    // IllegalArgumentException.
    if (converter instanceof StringToIntConverter) {
      return new StringToIntConverterWrapper((StringToIntConverter) converter);
    } else {
      throw new IllegalArgumentException(
          "Unsupported safe parcelable field converter class.");
    }
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    int safeParcelBoilerPlate = SafeParcelWriter.beginObjectHeader(out);
    SafeParcelWriter.writeInt(out, 1, versionCode);
    SafeParcelWriter.writeParcelable(out, 2, converter, flags, false);
    SafeParcelWriter.finishObjectHeader(out, safeParcelBoilerPlate);
  }

  /**
   * Wrapping always records versionCode 1.
   */
  private StringToIntConverterWrapper(StringToIntConverter converter) {
    versionCode = 1;
    this.converter = converter;
  }

  /**
   * Returns the wrapped converter, or throws an {@link IllegalStateException} if there is none.
   */
  public com.google.android.gms.common.server.response.a_2.b unwrap() {
    // converter is null only when the parcel constructor received null.
    if (converter != null) {
      return converter;
    } else {
      throw new IllegalStateException(
          "There was no converter wrapped in this ConverterWrapper.");
    }
  }
}

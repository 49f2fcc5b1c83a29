/*
 * Carries a version, an integer type and a Bundle across a Parcel using field ids 1 to 3; the
 * public constructor fixes version 1 and takes type and bundle from a SignInOptionsSource.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * A parcelable sign-in options extension with a type and a bundle.
 */
@SafeParcelAnnotations.ParcelClass(creator = "GoogleSignInOptionsExtensionCreator")
public class SignInOptionsExtension extends AbstractSafeParcelable {

    @NonNull
    public static final Parcelable.Creator<SignInOptionsExtension> CREATOR =
            new SignInOptionsCreator();

    @SafeParcelAnnotations.ParcelIdentifier(id = 1)
    final int version;

    @SafeParcelAnnotations.ParcelField(getter = "getType", id = 2)
    private int type;

    @SafeParcelAnnotations.ParcelField(getter = "getBundle", id = 3)
    private Bundle bundle;

    @SafeParcelAnnotations.CreatorConstructor
    SignInOptionsExtension(
            @SafeParcelAnnotations.ConstructorParam(id = 1) int version,
            @SafeParcelAnnotations.ConstructorParam(id = 2) int type,
            @SafeParcelAnnotations.ConstructorParam(id = 3) Bundle bundle) {
        this.version = version;
        this.type = type;
        this.bundle = bundle;
    }

    @Override
    public final void writeToParcel(@NonNull Parcel out, int flags) {
        // The ids written here must stay equal to those in the ParcelIdentifier, ParcelField and
        // ConstructorParam annotations, since they name the same three values.
        int begin = SafeParcelWriter.beginObjectHeader(out);
        SafeParcelWriter.writeInt(out, 1, version);
        SafeParcelWriter.writeInt(out, 2, getType());
        SafeParcelWriter.writeBundle(out, 3, bundle, false);
        SafeParcelWriter.finishObjectHeader(out, begin);
    }

    /**
     * Create a sign in options extension.
     *
     * @param source source for the extension.
     */
    public SignInOptionsExtension(@NonNull SignInOptionsSource source) {
        // source.toBundle() is stored as given, and every extension made this way has version 1.
        this(1, source.getExtensionType(), source.toBundle());
    }

    @ExportedAnnotation
    public int getType() {
        return type;
    }
}

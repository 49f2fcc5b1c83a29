/*
 * Parcelable holder for a nullable title and url. Field ids 1 and 2 are shared by the annotations,
 * the constructor parameters and writeToParcel, which lets the creator rebuild the object.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

@ParcelAnnotations.ParcelClass(creator = "UrlBookmarkParcelCreator")
public final class UrlBookmark extends e1 {
    public static final Parcelable.Creator<UrlBookmark> CREATOR = new UrlBookmarkParcelCreator();

    @ParcelAnnotations.ParcelField(getter = "getTitle", id = 1)
    @Nullable
    private final String title;

    @ParcelAnnotations.ParcelField(getter = "getUrl", id = 2)
    @Nullable
    private final String url;

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        int n = ParcelWriter.a(out);
        // Ids 1 and 2 must match ConstructorParam ids on the constructor; swapping them would swap
        // title and url when read back.
        ParcelWriter.Y(out, 1, this.title, false);
        ParcelWriter.Y(out, 2, this.url, false);
        ParcelWriter.b(out, n);
    }

    @ParcelAnnotations.CreatorConstructor
    public UrlBookmark(@Nullable @ParcelAnnotations.ConstructorParam(id = 1) String title, @Nullable @ParcelAnnotations.ConstructorParam(id = 2) String url) {
        this.title = title;
        this.url = url;
    }

    @Nullable
    public final String getTitle() {
        return this.title;
    }

    @Nullable
    public final String getUrl() {
        return this.url;
    }

}

/*
 * Decodes android.resource URIs into Bitmaps in two steps: the DrawableLoader first decodes the
 * URI into a Drawable at the requested size, then BitmapResources turns that Drawable into a
 * Bitmap resource using the bitmap pool. handles limits this decoder to URIs with that scheme.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ResourceUriBitmapLoader implements ResourceDecoder<Uri, Bitmap> {
    private final DrawableLoader drawableLoader;
    private final BitmapPool bitmapPool;

    public ResourceUriBitmapLoader(DrawableLoader drawableLoader, BitmapPool bitmapPool) {
        this.drawableLoader = drawableLoader;
        this.bitmapPool = bitmapPool;
    }

    @Nullable
    @Override
    public Resource<Bitmap> decode(@NonNull Uri source, int width, int height, @NonNull DecodeOptions options) {
        Resource<Drawable> drawableResource = drawableLoader.decode(source, width, height, options);
        // When the drawable step yields nothing, null is passed on so no bitmap conversion is
        // attempted.
        if (drawableResource == null) {
            return null;
        }
        Drawable drawable = drawableResource.get();
        return BitmapResources.obtain(bitmapPool, drawable, width, height);
    }

    @Override
    public boolean handles(@NonNull Uri source, @NonNull DecodeOptions options) {
        // Calling equals on the literal gives false rather than an exception when the URI has no
        // scheme.
        return "android.resource".equals(source.getScheme());
    }
}

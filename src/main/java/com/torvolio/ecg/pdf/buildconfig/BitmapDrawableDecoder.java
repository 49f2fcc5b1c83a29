/*
 * Adapts a Bitmap decoder into a Glide BitmapDrawable decoder. handles defers entirely to the
 * wrapped decoder, and decode runs that decoder and wraps the resulting Bitmap resource, together
 * with the held Resources, in a LazyBitmapDrawableResource. Every constructor ends in the
 * Resources-based one, which rejects null arguments through Preconditions.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.util.Preconditions;
import com.bumptech.glide.load.resource.bitmap.LazyBitmapDrawableResource;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import androidx.annotation.NonNull;

import java.io.IOException;

/**
 * 用于解码BitmapDrawable的Decoder。
 *
 * @param <DataType> 要解码的资源的类型。
 */
public class BitmapDrawableDecoder<DataType> implements ResourceDecoder<DataType, BitmapDrawable> {
    private final ResourceDecoder<DataType, Bitmap> bitmapDecoder;
    private final Resources resources;

    @Deprecated
    public BitmapDrawableDecoder(Resources resources, BitmapPool bitmapPool, ResourceDecoder<DataType, Bitmap> decoder) {
        // The pool argument is ignored; only the resources and the decoder are kept.
        this(resources, decoder);
    }

    /**
     * Only the context's Resources are taken; the context itself is not retained.
     */
    public BitmapDrawableDecoder(Context context, ResourceDecoder<DataType, Bitmap> decoder) {
        this(context.getResources(), decoder);
    }

    public BitmapDrawableDecoder(@NonNull Resources resources,
            @NonNull ResourceDecoder<DataType, Bitmap> decoder) {
        this.resources = Preconditions.checkNotNull(resources);
        this.bitmapDecoder = Preconditions.checkNotNull(decoder);
    }

    @Override
    public boolean handles(@NonNull DataType source, @NonNull Options options)
            throws IOException {
        return bitmapDecoder.handles(source, options);
    }

    @Override
    public Resource<BitmapDrawable> decode(@NonNull DataType source, int width, int height,
            @NonNull Options options)
            throws IOException {
        Resource<Bitmap> bitmapResource = bitmapDecoder.decode(source, width, height, options);
        // The drawable is built on demand by the returned resource rather than here, and a null
        // decode result comes back as null.
        return LazyBitmapDrawableResource.obtain(resources, bitmapResource);
    }
}

/*
 * Configures Glide's memory and disk caches from the static ImageLoader configuration when Glide
 * builds itself; the @GlideModule annotation lets Glide's annotation processor find this class.
 */
package com.ixlevia.imageloader;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class BaseGlideModule extends AppGlideModule {

    @Override
    public boolean isManifestParsingEnabled() {
        // Only this annotated module is used, and legacy modules declared in the manifest are
        // skipped.
        return false;
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {

        // Read once, when Glide first initializes, so ImageLoader.init with a custom config must
        // happen before the first image request for its sizes to apply.
        ImageLoaderConfig config = ImageLoader.getConfig();

        builder.setMemoryCache(new LruResourceCache(config.getMemoryCacheSize()));

        int diskCacheSize = config.getDiskCacheSize();

        // A null or empty cache directory selects the app's internal cache directory. Otherwise the
        // given path is used.
        if (TextUtils.isEmpty(config.getCacheDirectory())) {
            builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSize));
        } else {
            builder.setDiskCache(new DiskLruCacheFactory(config.getCacheDirectory(), diskCacheSize));
        }
    }
}

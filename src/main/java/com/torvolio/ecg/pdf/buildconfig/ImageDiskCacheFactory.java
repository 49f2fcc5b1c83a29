/*
 * Glide disk LRU cache factory that places the cache in a named subfolder of the app's cache
 * directory. The directory is resolved only when Glide calls the getter.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import android.content.Context;

import java.io.File;

public final class ImageDiskCacheFactory extends DiskLruCacheFactory {
    public ImageDiskCacheFactory(final Context context) {
        // 262144000 bytes is 250 × 1024 × 1024, which is 250 MiB.
        this(context, "image_manager_disk_cache", 262144000L);
    }

    public ImageDiskCacheFactory(Context context, long diskCacheSize) {
        this(context, "image_manager_disk_cache", diskCacheSize);
    }
    public ImageDiskCacheFactory(final Context context, final String diskCacheName, long diskCacheSize) {
        super(new DiskLruCacheFactory.CacheDirectoryGetter() {
            @Override
            public File getCacheDirectory() {
                File cacheDir = context.getCacheDir();
                // With no cache directory the getter returns null. A null name puts the cache
                // straight into the cache directory.
                if (cacheDir == null) {
                    return null;
                } else {
                    if (diskCacheName != null) {
                        return new File(cacheDir, diskCacheName);
                    }

                    return cacheDir;
                }
            }
        }, diskCacheSize);
    }
}

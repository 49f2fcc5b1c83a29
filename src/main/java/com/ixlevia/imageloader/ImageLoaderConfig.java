/*
 * Fluent settings object handed to ImageLoader.init: a cache directory, memory and disk cache
 * sizes in bytes, an optional replacement engine and a debug flag. The public setters return the
 * same instance for chaining, and the package-private getters are read by ImageLoader and
 * BaseGlideModule.
 */
package com.ixlevia.imageloader;

import androidx.annotation.NonNull;

import com.torvolio.ecg.pdf.buildconfig.ImageLoaderEngine;

public final class ImageLoaderConfig {

    private String cacheDirectory;
    /**
     * Both caches default to 30 × 1024 × 1024 = 31,457,280 bytes.
     */
    private int mMemoryCacheSize = 30 * 1024 * 1024;
    private int mDiskCacheSize = 30 * 1024 * 1024;
    /**
     * Null keeps the lazily created Glide engine.
     */
    private ImageLoaderEngine loader;
    private boolean debug;

    @NonNull
    public static ImageLoaderConfig create() {
        return new ImageLoaderConfig();
    }

    public ImageLoaderConfig setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    String getCacheDirectory() {
        return cacheDirectory;
    }

    int getMemoryCacheSize() {
        return mMemoryCacheSize;
    }

    int getDiskCacheSize() {
        return mDiskCacheSize;
    }

    ImageLoaderEngine getLoader() {
        return loader;
    }

    public ImageLoaderConfig setCacheDirectory(String cacheDirectory) {
        this.cacheDirectory = cacheDirectory;
        return this;
    }

    public ImageLoaderConfig setMemoryCacheSize(int memoryCacheSize) {
        this.mMemoryCacheSize = memoryCacheSize;
        return this;
    }

    public ImageLoaderConfig setDiskCacheSize(int diskCacheSize) {
        this.mDiskCacheSize = diskCacheSize;
        return this;
    }

    public boolean isDebug() {
        return debug;
    }

    public ImageLoaderConfig setLoader(ImageLoaderEngine loader) {
        this.loader = loader;
        return this;
    }
}

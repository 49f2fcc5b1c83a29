/*
 * Static entry point for image loading. load creates a per-request LoaderConfigs, and its loadInto
 * calls back into dispatchLoad, which hands the request to its own engine or else to the shared
 * one. The shared engine comes from the config given to init or, when there is none, is a Glide
 * engine built lazily from the stored context. The stored config also supplies the cache sizes to
 * BaseGlideModule.
 */
package com.ixlevia.imageloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.DrawableRes;

import com.torvolio.ecg.pdf.buildconfig.Callback;
import com.torvolio.ecg.pdf.buildconfig.ImageLoaderEngine;

@SuppressLint("StaticFieldLeak")
public class ImageLoader {
    private static ImageLoaderEngine loader;
    private static Context appContext;
    private static ImageLoaderConfig config = new ImageLoaderConfig();

    private static ImageLoaderEngine getLoader() {
        // Without an earlier init the context is null, and the Glide engine's constructor throws.
        if (loader == null) {
            loader = new GlideImageLoader(appContext);
        }
        return loader;
    }


    public static void init(Context appContext) {
        init(appContext, null);
    }

    public static void init(Context appContext, ImageLoaderConfig config) {
        if (appContext == null) {
            throw new IllegalArgumentException("You should initialize ImageLoader before using,You can initialize in your Application class");
        } else {
            ImageLoader.appContext = appContext;
        }

        // A non-null config replaces both the stored config and the engine, and resets the engine
        // to null when the config has none.
        if (config != null) {
            ImageLoader.config = config;
            ImageLoader.loader = config.getLoader();
        }

        // With no custom engine, Glide must be on the class path, or init fails at once rather
        // than on the first load.
        if (loader == null) {
            try {
                ClassLoader glide = appContext.getClassLoader();
                glide.loadClass("com.bumptech.glide.Glide");
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("you should add library on your module,please add `implementation 'com.github.bumptech.glide:glide:4.10.0'` and `annotationProcessor 'com.github.bumptech.glide:compiler:4.10.0'`");
            }
        }
    }

    public static LoaderConfigs load(@DrawableRes int drawable) {
        return new LoaderConfigs(drawable);
    }


    public static LoaderConfigs load(Drawable drawable) {
        return new LoaderConfigs(drawable);
    }

    public static LoaderConfigs load(Uri uri) {
        return new LoaderConfigs(uri);
    }

    public static LoaderConfigs load(String url) {
        return new LoaderConfigs(url);
    }

    static void dispatchLoad(LoaderConfigs configs) {
        // A per-request engine from setCustomLoader takes priority over the shared one.
        if (configs.getCustomLoader() != null) {
            configs.getCustomLoader().load(configs);
        } else {
            getLoader().load(configs);
        }
    }

    private ImageLoader() {
    }

    public static void clearDiskCache() {
        getLoader().clearDiskCache();
    }

    public static void clearDiskCacheAsync(Callback callback) {
        getLoader().clearDiskCacheAsync(callback);
    }

    public static void clearMemory() {
        getLoader().clearMemory();
    }

    static ImageLoaderConfig getConfig() {
        return config;
    }
}

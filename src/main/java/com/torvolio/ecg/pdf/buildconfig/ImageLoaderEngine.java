package com.torvolio.ecg.pdf.buildconfig;

import com.ixlevia.imageloader.LoaderConfigs;

/**
 * What loads images for ImageLoader (GlideImageLoader by default, or one set per request).
 */
public interface ImageLoaderEngine {
    void load(LoaderConfigs configs);

    void clearDiskCache();

    void clearDiskCacheAsync(Callback callback);

    void clearMemory();
}

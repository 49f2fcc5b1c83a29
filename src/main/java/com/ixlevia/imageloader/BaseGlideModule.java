package com.ixlevia.imageloader;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torvolio.ecg.pdf.buildconfig.j02;
import com.torvolio.ecg.pdf.buildconfig.nh2;
import com.torvolio.ecg.pdf.buildconfig.ow0;
import com.torvolio.ecg.pdf.buildconfig.px2;
import com.torvolio.ecg.pdf.buildconfig.xa;

@j02
public class BaseGlideModule extends xa {

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public void a(@NonNull Context context, @NonNull com.bumptech.glide.c builder) {

        // Uses the config given to ImageLoader.init. Without one, the 30 MB defaults apply.
        ImageLoaderConfig config = ImageLoader.getConfig();

        builder.q(new px2(config.getDiskCacheSize()));

        int diskCacheSize = config.getMemoryCacheSize();

        // A null or empty cache directory selects nh2 with the context. Otherwise ow0 gets the
        // given path.
        if (TextUtils.isEmpty(config.getCacheDirectory())) {
            builder.j(new nh2(context, diskCacheSize));
        } else {
            builder.j(new ow0(config.getCacheDirectory(), diskCacheSize));
        }
    }
}

package com.ixlevia.imageloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.GlideException;
import com.torvolio.ecg.pdf.buildconfig.Callback;
import com.torvolio.ecg.pdf.buildconfig.ImageLoaderEngine;
import com.torvolio.ecg.pdf.buildconfig.a01;
import com.torvolio.ecg.pdf.buildconfig.cz1;
import com.torvolio.ecg.pdf.buildconfig.f02;
import com.torvolio.ecg.pdf.buildconfig.jj1;
import com.torvolio.ecg.pdf.buildconfig.jo;
import com.torvolio.ecg.pdf.buildconfig.jw0;
import com.torvolio.ecg.pdf.buildconfig.m02;
import com.torvolio.ecg.pdf.buildconfig.mi4;
import com.torvolio.ecg.pdf.buildconfig.p10;
import com.torvolio.ecg.pdf.buildconfig.tf5;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

class GlideImageLoader implements ImageLoaderEngine {

    private Context context;
    private Handler mainHandler;

    /**
     * The field is assigned before the check, but a null context still throws here.
     */
    GlideImageLoader(Context appContext) {
        this.context = appContext;
        if (appContext == null) {
            throw new IllegalArgumentException("context can not be null");
        }
    }

    /**
     * Maps one-to-one. A null cornerType throws NullPointerException from the switch.
     */
    private RoundedCornersTransformation.CornerType toRoundedCornerType(LoaderConfigs.CornerType cornerType) {
        RoundedCornersTransformation.CornerType type = null;

        switch (cornerType) {
            case ALL:
                type = RoundedCornersTransformation.CornerType.ALL;
                break;
            case TOP_LEFT:
                type = RoundedCornersTransformation.CornerType.TOP_LEFT;
                break;
            case TOP_RIGHT:
                type = RoundedCornersTransformation.CornerType.TOP_RIGHT;
                break;
            case BOTTOM_LEFT:
                type = RoundedCornersTransformation.CornerType.BOTTOM_LEFT;
                break;
            case BOTTOM_RIGHT:
                type = RoundedCornersTransformation.CornerType.BOTTOM_RIGHT;
                break;
            case TOP:
                type = RoundedCornersTransformation.CornerType.TOP;
                break;
            case BOTTOM:
                type = RoundedCornersTransformation.CornerType.BOTTOM;
                break;
            case LEFT:
                type = RoundedCornersTransformation.CornerType.LEFT;
                break;
            case RIGHT:
                type = RoundedCornersTransformation.CornerType.RIGHT;
                break;
        }

        return type;
    }

    private Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    @SuppressLint("CheckResult")
    private <T extends Drawable> void applyLoad(m02<T> builder, final LoaderConfigs configs) {


        // onLoadStart fires before the request is built. The source is a non-empty url, else uri,
        // else a non-zero drawable resource, else the Drawable, which may be null.
        if (configs.getListener() != null) {
            configs.getListener().onLoadStart(configs.getTarget());
        }

        //load
        builder.m(
                !TextUtils.isEmpty(configs.getUrl()) ?
                        configs.getUrl() :
                        configs.getUri() != null ?
                                configs.getUri() :
                                configs.getDrawableResId() != 0 ?
                                        Integer.valueOf(configs.getDrawableResId()) :
                                        configs.getDrawable())
                .z0(configs.getPlaceholderResId())
                .w(configs.getErrorResId())
                .J0(!configs.isMemoryCacheEnabled())
                .q(!configs.isDiskCacheEnabled() ? jw0.b : jw0.d)
                //listener
                .V0(new mi4<T>() {
                    @Override
                    public boolean b(@Nullable GlideException e, Object model, tf5<T> target, boolean isFirstResource) {
                        if (configs.getListener() != null) {
                            configs.getListener().onLoadFailed(configs.getTarget());
                        }
                        return false;
                    }

                    @Override
                    public boolean a(T resource, Object model, tf5<T> target, DataSource dataSource, boolean isFirstResource) {

                        // Blur applies only with a positive radius and a cz1 resource.
                        if (configs.getBlurRadius() > 0 && resource instanceof cz1) {
                            ((cz1) resource).r();
                            ((cz1) resource).q(configs.getBlurRadius());
                        }
                        if (configs.getListener() != null) {
                            configs.getListener().onResourceReady(configs.getTarget(), resource);
                        }
                        return false;
                    }
                });

        // The builder is replaced only when both dontAnimate and animationEnabled are false.
        if (configs.isDontAnimate() || configs.isAnimationEnabled()) {
        } else {
            builder = builder.r();
        }

        //size
        if (configs.isUseOriginalSize()) {
            // Integer.MIN_VALUE equals Glide's Target.SIZE_ORIGINAL. Any override size is ignored
            // in this case.
            builder.x0(Integer.MIN_VALUE);
        } else {
            // Both dimensions must be positive. Otherwise no size is set here.
            if (configs.getOverrideWidth() > 0 && configs.getOverrideHeight() > 0) {
                builder.y0(configs.getOverrideWidth(), configs.getOverrideHeight());
            }
        }

        // Circle crop is added before any corner rounding.
        if (configs.isCircleCrop()) {
            builder.j();
        }

        // Any non-zero radius triggers rounding. A missing glide-transformations library is
        // reported here as IllegalArgumentException.
        if (configs.getCornerRadius() != 0) {

            try {
                ClassLoader classLoader = builder.getClass().getClassLoader();
                classLoader.loadClass("jp.wasabeef.glide.transformations.RoundedCornersTransformation");
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("you should add library on your module,please add `implementation 'jp.co.cyberagent.android.gpuimage:gpuimage-library:1.4.1'` and `implementation 'jp.wasabeef:glide-transformations:3.3.0'`");
            }

            // CENTER_CROP pairs p10 with the corners and FIT_CENTER pairs jj1. Other scale types
            // get the corners alone, with a margin of 0.
            ImageView.ScaleType scaleType = configs.getTarget().getScaleType();
            jo transformation = null;

            if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                transformation = new p10();
            } else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
                transformation = new jj1();
            }

            if (transformation == null) {
                builder.N0(new RoundedCornersTransformation(configs.getCornerRadius(), 0, toRoundedCornerType(configs.getCornerType())));
            } else {
                builder.R0(transformation, new RoundedCornersTransformation(configs.getCornerRadius(), 0, toRoundedCornerType(configs.getCornerType())));
            }
        }

        if (configs.isUseDefaultTransition()) {
            builder.f2(a01.m());
        }

        if (configs.getBitmapConfig() != null) {
            // Other Bitmap.Config values fall through without setting a format.
            switch (configs.getBitmapConfig()) {

                case RGB_565:
                    builder.B(DecodeFormat.PREFER_RGB_565);
                    break;
                case ARGB_8888:
                    builder.B(DecodeFormat.PREFER_ARGB_8888);
                    break;
            }
        }

        // The target is handed over only after every option above has been applied.
        builder.n1(configs.getTarget());
    }

    @SuppressLint("CheckResult")
    @Override
    public void load(LoaderConfigs configs) {

        if (configs.isDontAnimate()) {
            applyLoad(f02.j(configs.getTarget()).w(), configs);
        } else {
            applyLoad(f02.j(configs.getTarget()).u(), configs);
        }

    }

    @Override
    public void clearDiskCacheAsync(final Callback callback) {
        // Clearing runs on a new background thread. The callback, which may be null, is posted to
        // the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                f02.a(context).b();
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFinished();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void clearMemory() {
        com.bumptech.glide.b.d(context).c();
    }

    @Override
    public void clearDiskCache() {
        // Returns at once. Clearing completes later on the background thread, with no callback.
        clearDiskCacheAsync(null);
    }
}

/*
 * Glide-backed image engine: turns a LoaderConfigs request into a Glide RequestBuilder, starts the
 * load into the request's ImageView, and clears Glide's memory and disk caches. applyLoad picks
 * the source, then layers caching, listener callbacks, animation, size, crop and rounded corners,
 * transition and decode format before calling into. The listener callbacks report the request's
 * own target and return false, which leaves Glide to set the image or the error drawable. Disk
 * clearing runs on a new worker thread and reports back on the main thread.
 */
package com.ixlevia.imageloader;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.torvolio.ecg.pdf.buildconfig.Callback;
import com.torvolio.ecg.pdf.buildconfig.ImageLoaderEngine;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

class GlideImageLoader implements ImageLoaderEngine {

    private Context context;
    private Handler mainHandler;

    /**
     * A null context is rejected here; the context is later passed to Glide.get when caches are
     * cleared.
     */
    GlideImageLoader(Context appContext) {
        this.context = appContext;
        if (appContext == null) {
            throw new IllegalArgumentException("context can not be null");
        }
    }

    private RoundedCornersTransformation.CornerType toRoundedCornerType(LoaderConfigs.CornerType cornerType) {
        RoundedCornersTransformation.CornerType type = null;

        // Maps each CornerType to the transformation corner of the same name; a null argument
        // makes the switch throw NullPointerException.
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

    /**
     * Created lazily on first use and bound to the main looper, so the worker thread in
     * clearDiskCacheAsync can post to the UI thread through it.
     */
    private Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Picks the model in this order: a non-empty URL, a non-null URI, a nonzero drawable id, then
     * the Drawable. For example, a request built with an empty URL string falls through to the
     * Drawable, which is then null. Builder return values are mostly discarded, because each call
     * changes the builder it is made on, and the later steps and into rely on that.
     */
    @SuppressLint("CheckResult")
    private <T extends Drawable> void applyLoad(RequestBuilder<T> builder, final LoaderConfigs configs) {


        if (configs.getListener() != null) {
            configs.getListener().onLoadStart(configs.getTarget());
        }

        //load
        builder.load(
                !TextUtils.isEmpty(configs.getUrl()) ?
                        configs.getUrl() :
                        configs.getUri() != null ?
                                configs.getUri() :
                                configs.getDrawableResId() != 0 ?
                                        Integer.valueOf(configs.getDrawableResId()) :
                                        configs.getDrawable())
                .placeholder(configs.getPlaceholderResId())
                .error(configs.getErrorResId())
                .skipMemoryCache(!configs.isMemoryCacheEnabled())
                .diskCacheStrategy(!configs.isDiskCacheEnabled() ? DiskCacheStrategy.NONE : DiskCacheStrategy.RESOURCE)
                //listener
                .listener(new RequestListener<T>() {
                    // Returning false lets Glide show the error drawable as usual; the listener
                    // only observes the result.
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<T> target, boolean isFirstResource) {
                        if (configs.getListener() != null) {
                            configs.getListener().onLoadFailed(configs.getTarget());
                        }
                        return false;
                    }

                    // For a GIF, the value from getBlurRadius becomes the loop count after
                    // playback restarts from the first frame; for example 2 plays the animation
                    // twice.
                    @Override
                    public boolean onResourceReady(T resource, Object model, Target<T> target, DataSource dataSource, boolean isFirstResource) {

                        // Applies only with a positive radius and a GIF resource.
                        if (configs.getBlurRadius() > 0 && resource instanceof GifDrawable) {
                            ((GifDrawable) resource).startFromFirstFrame();
                            ((GifDrawable) resource).setLoopCount(configs.getBlurRadius());
                        }
                        if (configs.getListener() != null) {
                            configs.getListener().onResourceReady(configs.getTarget(), resource);
                        }
                        return false;
                    }
                });

        // The builder is replaced when dontAnimate is true or animationEnabled is false.
        if (!configs.isDontAnimate() && configs.isAnimationEnabled()) {
        } else {
            builder = builder.dontAnimate();
        }

        //size
        if (configs.isUseOriginalSize()) {
            // Integer.MIN_VALUE is Glide's SIZE_ORIGINAL, so the image is decoded at its source
            // dimensions and any override size is ignored.
            builder.override(Integer.MIN_VALUE);
        } else {
            // Both sides must be positive; for example 200×0 is ignored and the target view's size
            // is used.
            if (configs.getOverrideWidth() > 0 && configs.getOverrideHeight() > 0) {
                builder.override(configs.getOverrideWidth(), configs.getOverrideHeight());
            }
        }

        if (configs.isCircleCrop()) {
            // A nonzero corner radius below replaces this crop, because a later transform call
            // takes the place of the earlier one.
            builder.circleCrop();
        }

        if (configs.getCornerRadius() != 0) {

            try {
                // Fails with IllegalArgumentException when the rounded-corner library cannot be
                // loaded by the class loader.
                ClassLoader classLoader = builder.getClass().getClassLoader();
                classLoader.loadClass("jp.wasabeef.glide.transformations.RoundedCornersTransformation");
            } catch (ClassNotFoundException e) {
                throw new IllegalArgumentException("you should add library on your module,please add `implementation 'jp.co.cyberagent.android.gpuimage:gpuimage-library:1.4.1'` and `implementation 'jp.wasabeef:glide-transformations:3.3.0'`");
            }

            ImageView.ScaleType scaleType = configs.getTarget().getScaleType();
            BitmapTransformation transformation = null;

            // An explicit transform overrides the crop Glide would otherwise take from the view's
            // scale type. So center-crop and fit-center are applied again before the rounding,
            // while other scale types get the rounding only, with no margin.
            if (scaleType == ImageView.ScaleType.CENTER_CROP) {
                transformation = new CenterCrop();
            } else if (scaleType == ImageView.ScaleType.FIT_CENTER) {
                transformation = new FitCenter();
            }

            if (transformation == null) {
                builder.transform(new RoundedCornersTransformation(configs.getCornerRadius(), 0, toRoundedCornerType(configs.getCornerType())));
            } else {
                builder.transform(transformation, new RoundedCornersTransformation(configs.getCornerRadius(), 0, toRoundedCornerType(configs.getCornerType())));
            }
        }

        if (configs.isUseDefaultTransition()) {
            builder.transition(DrawableTransitionOptions.withCrossFade());
        }

        if (configs.getBitmapConfig() != null) {
            // Other Bitmap.Config values leave Glide's default decode format.
            switch (configs.getBitmapConfig()) {

                case RGB_565:
                    builder.format(DecodeFormat.PREFER_RGB_565);
                    break;
                case ARGB_8888:
                    builder.format(DecodeFormat.PREFER_ARGB_8888);
                    break;
            }
        }

        // Glide's into must be called on the main thread and replaces any earlier request on the
        // same view.
        builder.into(configs.getTarget());
    }

    @SuppressLint("CheckResult")
    @Override
    public void load(LoaderConfigs configs) {

        // Both branches request a Drawable builder; the animation settings are applied inside
        // applyLoad.
        if (configs.isDontAnimate()) {
            applyLoad(Glide.with(configs.getTarget()).asDrawable(), configs);
        } else {
            applyLoad(Glide.with(configs.getTarget()).asDrawable(), configs);
        }

    }

    @Override
    public void clearDiskCacheAsync(final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Glide's clearDiskCache must run off the main thread, hence the new thread; the
                // callback, if there is one, then runs on the main thread.
                Glide.get(context).clearDiskCache();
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
        // Glide requires this call on the main thread.
        Glide.get(context).clearMemory();
    }

    @Override
    public void clearDiskCache() {
        // Returns at once; the clearing finishes later on the worker thread and nothing is
        // notified.
        clearDiskCacheAsync(null);
    }
}

/*
 * Collects the settings for one image request and starts it. A constructor fixes the source, and a
 * chain of setters adjusts caching, size, cropping, corners, animation, decode format, listener
 * and engine. loadInto then stores the target view and hands the whole object to
 * ImageLoader.dispatchLoad. The package-private getters are read back by the engine while it
 * builds the request.
 */
package com.ixlevia.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

import com.torvolio.ecg.pdf.buildconfig.ImageLoadListener;
import com.torvolio.ecg.pdf.buildconfig.ImageLoaderEngine;

public class LoaderConfigs {

    /**
     * Each constructor sets one source and leaves the others null or 0; the Glide engine tries the
     * URL, URI, drawable id and Drawable in that order.
     */
    private String url;
    private Uri uri;
    private Drawable drawable;

    /**
     * Defaults: both caches on, animation and cross-fade on, and all corners rounded once a radius
     * is given.
     */
    private boolean diskCacheEnabled = true;
    private boolean memoryCacheEnabled = true;
    private boolean circleCrop;
    private boolean animationEnabled = true;
    private CornerType cornerType = CornerType.ALL;
    private boolean useDefaultTransition = true;

    private boolean useOriginalSize;
    private int thumbnailSize;
    private Bitmap.Config bitmapConfig;
    private ImageLoadListener listener;
    private int overrideWidth;
    private int overrideHeight;
    private int cornerRadius;
    private boolean dontAnimate;

    /**
     * Read by GlideImageLoader as a GIF loop count when positive.
     */
    private int blurRadius;

    /**
     * Zero, the default, means no error, placeholder or drawable resource respectively.
     */
    @DrawableRes
    private int errorResId;
    @DrawableRes
    private int placeholderResId;
    @DrawableRes
    private int drawableResId;

    private ImageLoaderEngine customLoader;

    public LoaderConfigs(String url) {
        this.url = url;
    }

    public LoaderConfigs(Uri uri) {
        this.uri = uri;
    }

    public LoaderConfigs(@DrawableRes int drawableResId) {
        this.drawableResId = drawableResId;
    }

    public LoaderConfigs(Drawable drawable) {
        this.drawable = drawable;
    }

    /**
     * Null until loadInto is called; the listener callbacks report this view.
     */
    private ImageView target;

    /**
     * Last step of the chain: stores the view and starts the load through ImageLoader, which needs
     * init to have run. With the Glide engine this must be called on the main thread.
     */
    public void loadInto(ImageView target) {
        this.target = target;
        ImageLoader.dispatchLoad(this);
    }


    /**
     * Applies only when both values are positive and original size is off; for example (300, 200)
     * decodes at 300×200.
     */
    public LoaderConfigs setOverrideSize(int width, int height) {
        this.overrideWidth = width;
        this.overrideHeight = height;
        return this;
    }

    /**
     * Any nonzero radius turns on rounding and replaces the circle crop; the type chooses which
     * corners the rounding transformation affects.
     */
    public LoaderConfigs setRoundedCorners(int cornerRadius, CornerType cornerType) {
        this.cornerRadius = cornerRadius;
        this.cornerType = cornerType;
        return this;
    }

    /**
     * Overrides the shared engine for this request only.
     */
    public LoaderConfigs setCustomLoader(ImageLoaderEngine loader) {
        this.customLoader = loader;
        return this;
    }

    public LoaderConfigs setCircleCrop(boolean circleCrop) {
        this.circleCrop = circleCrop;
        return this;
    }

    boolean isCircleCrop() {
        return circleCrop;
    }

    boolean isAnimationEnabled() {
        return animationEnabled;
    }

    boolean isDiskCacheEnabled() {
        return diskCacheEnabled;
    }

    boolean isMemoryCacheEnabled() {
        return memoryCacheEnabled;
    }

    /**
     * Setting this to true, or calling setAnimationEnabled(false), makes the engine call
     * dontAnimate.
     */
    public LoaderConfigs setDontAnimate(boolean dontAnimate) {
        this.dontAnimate = dontAnimate;
        return this;
    }

    boolean isDontAnimate() {
        return dontAnimate;
    }

    boolean isUseDefaultTransition() {
        return useDefaultTransition;
    }

    boolean isUseOriginalSize() {
        return useOriginalSize;
    }

    public LoaderConfigs setPlaceholderResId(@DrawableRes int placeholderResId) {
        this.placeholderResId = placeholderResId;
        return this;
    }

    public LoaderConfigs setUseDefaultTransition(boolean useDefaultTransition) {
        this.useDefaultTransition = useDefaultTransition;
        return this;
    }

    /**
     * When true, any override size is ignored.
     */
    public LoaderConfigs setUseOriginalSize(boolean useOriginalSize) {
        this.useOriginalSize = useOriginalSize;
        return this;
    }

    public LoaderConfigs setThumbnailSize(int thumbnailSize) {
        this.thumbnailSize = thumbnailSize;
        return this;
    }

    /**
     * Only RGB_565 and ARGB_8888 change the decode format; null or any other value keeps Glide's
     * default.
     */
    public LoaderConfigs setBitmapConfig(Bitmap.Config ARGB_8888_or_RGB_555) {
        this.bitmapConfig = ARGB_8888_or_RGB_555;
        return this;
    }

    /**
     * Receives onLoadStart, onLoadFailed and onResourceReady, each with the target view.
     */
    public LoaderConfigs setListener(ImageLoadListener l) {
        this.listener = l;
        return this;
    }

    /**
     * Keeps the current corner type, which is ALL unless setRoundedCorners changed it.
     */
    public LoaderConfigs setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public LoaderConfigs setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
        return this;
    }

    public LoaderConfigs setDiskCacheEnabled(boolean diskCacheEnabled) {
        this.diskCacheEnabled = diskCacheEnabled;
        return this;
    }

    public LoaderConfigs setMemoryCacheEnabled(boolean memoryCacheEnabled) {
        this.memoryCacheEnabled = memoryCacheEnabled;
        return this;
    }

    public LoaderConfigs setErrorResId(@DrawableRes int errorResId) {
        this.errorResId = errorResId;
        return this;
    }

    int getThumbnailSize() {
        return thumbnailSize;
    }

    Bitmap.Config getBitmapConfig() {
        return bitmapConfig;
    }

    ImageLoadListener getListener() {
        return listener;
    }

    int getCornerRadius() {
        return cornerRadius;
    }

    CornerType getCornerType() {
        return cornerType;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    int getDrawableResId() {
        return drawableResId;
    }

    int getErrorResId() {
        return errorResId;
    }

    int getBlurRadius() {
        return blurRadius;
    }

    int getOverrideHeight() {
        return overrideHeight;
    }

    ImageLoaderEngine getCustomLoader() {
        return customLoader;
    }

    int getPlaceholderResId() {
        return placeholderResId;
    }

    ImageView getTarget() {
        return target;
    }

    public Uri getUri() {
        return uri;
    }

    public String getUrl() {
        return url;
    }

    int getOverrideWidth() {
        return overrideWidth;
    }

    public enum CornerType {
        ALL,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        TOP,
        BOTTOM,
        LEFT,
        RIGHT
    }

    public LoaderConfigs setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
        return this;
    }
}

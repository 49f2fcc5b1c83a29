/*
 * Glide thumbnail target for an ImageView that receives Bitmap results and turns each one into a
 * BitmapDrawable for display. The drawable is built with the view's own Resources, so density
 * handling follows that view.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.bumptech.glide.request.target.ThumbnailImageViewTarget;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class BitmapDrawableTarget extends ThumbnailImageViewTarget<Bitmap> {

    /**
     * The single-argument form is the one not marked deprecated.
     */
    public BitmapDrawableTarget(ImageView view) {
        super(view);
    }

    @Deprecated
    public BitmapDrawableTarget(ImageView view, boolean waitForLayout) {
        super(view, waitForLayout);
    }

    // 用ImageView的资源把Bitmap包装成Drawable
    @Override
    protected Drawable getDrawable(Bitmap bitmap) {
        return new BitmapDrawable(view.getResources(), bitmap);
    }

}

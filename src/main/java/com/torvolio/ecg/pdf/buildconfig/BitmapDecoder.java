/*
 * Decodes an image stream into a Bitmap with density scaling filled in, then wraps the result in a
 * nine-patch or plain drawable. decodeDrawable creates the padding Rect and options. decodeBitmap
 * fills any unset densities and decodes. The nine-patch chunk check then decides which drawable
 * createDrawable builds.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import java.io.InputStream;

public class BitmapDecoder {
    public static Bitmap decodeBitmap(Resources res, TypedValue value,
                                      InputStream is, Rect pad, BitmapFactory.Options opts) {

        if (opts == null) {
            opts = new BitmapFactory.Options();
        }

        // Only densities still at 0 are filled, so values the caller set win; a resource marked
        // DENSITY_NONE leaves inDensity at 0, which turns off scaling.
        if (opts.inDensity == 0 && value != null) {
            final int density = value.density;
            if (density == TypedValue.DENSITY_DEFAULT) {
                opts.inDensity = DisplayMetrics.DENSITY_DEFAULT;
            } else if (density != TypedValue.DENSITY_NONE) {
                opts.inDensity = density;
            }
        }

        // With inDensity 320 on a 480 dpi display, BitmapFactory scales the decoded bitmap by
        // 480/320 = 1.5.
        if (opts.inTargetDensity == 0 && res != null) {
            opts.inTargetDensity = res.getDisplayMetrics().densityDpi;
        }

        return BitmapFactory.decodeStream(is, pad, opts);
    }

    private static Drawable createDrawable(Resources res, Bitmap bitmap, byte[] np,
                                           Rect padding, String srcName) {
        if (np != null) {
            return new NinePatchDrawable(res, bitmap, np, padding, srcName);
        }

        return new BitmapDrawable(res, bitmap);
    }
    public static Drawable decodeDrawable(Resources res, TypedValue value, InputStream is,
                                          String srcName, BitmapFactory.Options opts) {

        // A null stream and a failed decode both give null rather than an empty drawable.
        if (is == null) return null;

        Rect padding = new Rect();

        if (opts == null) {
            opts = new BitmapFactory.Options();
        }

        Bitmap bitmap = BitmapDecoder.decodeBitmap(res, value, is, padding, opts);
        if (bitmap != null) {
            byte[] np = bitmap.getNinePatchChunk();
            // A missing or invalid chunk also drops the padding, so createDrawable falls back to a
            // BitmapDrawable.
            if (np == null || !NinePatch.isNinePatchChunk(np)) {
                np = null;
                padding = null;
            }

            return createDrawable(res, bitmap, np, padding, srcName);
        }

        return null;
    }
}

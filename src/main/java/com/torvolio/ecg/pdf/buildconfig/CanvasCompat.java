/*
 * Offers static helpers that forward to Canvas.saveLayerAlpha, given either four edge coordinates
 * or a RectF, and return the save count that the canvas reports. A caller passes that count to
 * restoreToCount to pop the layer. The class is restricted to its library group and cannot be
 * instantiated.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.graphics.Canvas;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class CanvasCompat {

    private CanvasCompat() {}

    /** @see Canvas#saveLayerAlpha(float, float, float, float, int) */
    public static int saveLayerAlphaBounds(
            @NonNull Canvas canvas, float left, float top, float right, float bottom, int alpha) {
        return canvas.saveLayerAlpha(left, top, right, bottom, alpha);
    }

    /** @see Canvas#saveLayerAlpha(RectF, int) */
    public static int saveLayerAlphaRect(
            @NonNull Canvas canvas, @Nullable RectF bounds, int alpha) {
        // A null bounds value is passed through to Canvas unchanged.
        return canvas.saveLayerAlpha(bounds, alpha);
    }
}

/*
 * Supplies a SurfaceView for a requested width and height, or null; EMPTY_PROVIDER is a ready
 * implementation whose private static helper always returns null.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.SurfaceView;

import androidx.annotation.Nullable;

/**
 * 提供 SurfaceView
 */
public interface SurfaceViewProvider {

    SurfaceViewProvider EMPTY_PROVIDER = (width, height) -> SurfaceViewProvider.emptySurface(width,height);

    @Nullable
    SurfaceView provideSurface(int width, int height);

    private static SurfaceView emptySurface(int width, int height) {
        return null;
    }
}

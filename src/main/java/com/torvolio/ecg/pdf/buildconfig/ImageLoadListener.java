package com.torvolio.ecg.pdf.buildconfig;

import android.widget.ImageView;

/**
 * Told when an image request starts, fails, or has its resource ready.
 */
public interface ImageLoadListener {
    void onLoadStart(ImageView target);

    void onLoadFailed(ImageView target);

    void onResourceReady(ImageView target, Object resource);
}

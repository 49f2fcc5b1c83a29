/*
 * Mutable holder for an optional DRM session and a playback Format. clear() resets both to null.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.drm.DrmSession;

public final class PlaybackSessionState {

    @Nullable
    public DrmSession drmSession;

    @Nullable
    public com.google.android.exoplayer2.Format playbackInfo;

    public void clear() {
        drmSession = null;
        playbackInfo = null;
    }
}

package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.NonNull;

import com.otaliastudios.transcoder.engine.TrackStatus;

public class DefaultTrackStrategy implements TrackStrategy {

    /**
     * Accepts every video/audio status pair, so no track combination is ever rejected.
     */
    @Override
    public boolean isCompatible(@NonNull TrackStatus videoStatus, @NonNull TrackStatus audioStatus) {
        return true;
    }
}

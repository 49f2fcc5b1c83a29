package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.NonNull;

import com.otaliastudios.transcoder.engine.TrackStatus;

/**
 * Only the first status decides the outcome; the second argument is never read.
 */
public class ShouldTranscodeStrategy implements TrackStrategy{
    @Override
    public boolean shouldTranscode(@NonNull TrackStatus status, @NonNull TrackStatus extraMax) {
        // ABSENT and PASS_THROUGH are not transcoded; every other status is.
        switch (status) {
            case ABSENT:
            case PASS_THROUGH:
                return false;
            default:
                return true;
        }

    }
}

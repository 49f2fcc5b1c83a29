/*
 * Decides from the first track status alone whether the transcoder should proceed. ABSENT or
 * PASS_THROUGH returns false, and every other status returns true.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.otaliastudios.transcoder.validator.Validator;
import androidx.annotation.NonNull;

import com.otaliastudios.transcoder.common.TrackStatus;

public class ShouldTranscodeStrategy implements Validator{
    @Override
    public boolean validate(@NonNull TrackStatus status, @NonNull TrackStatus extraMax) {
        switch (status) {
            case ABSENT:
            case PASS_THROUGH:
                return false;
            default:
                return true;
        }

    }
}

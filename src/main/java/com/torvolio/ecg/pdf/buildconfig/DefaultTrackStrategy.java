/*
 * Transcoder validator that accepts every combination of video and audio track status, ignoring
 * both arguments and always returning true.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.otaliastudios.transcoder.validator.Validator;
import androidx.annotation.NonNull;

import com.otaliastudios.transcoder.common.TrackStatus;

public class DefaultTrackStrategy implements Validator {

    @Override
    public boolean validate(@NonNull TrackStatus videoStatus, @NonNull TrackStatus audioStatus) {
        return true;
    }
}

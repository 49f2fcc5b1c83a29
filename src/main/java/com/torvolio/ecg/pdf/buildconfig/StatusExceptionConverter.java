/*
 * Maps a Play services Status to a Firebase exception that carries the status message: status code
 * 8 yields a plain FirebaseException, every other code a FirebaseApiNotAvailableException.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.gms.common.annotation.KeepForSdk;
import com.google.android.gms.common.api.internal.StatusExceptionMapper;
import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.firebase.FirebaseApiNotAvailableException;
import com.google.firebase.FirebaseException;

@KeepForSdk
public class StatusExceptionConverter implements StatusExceptionMapper {

    @NonNull
    @Override
    public final Exception getException(@NonNull Status status) {
        if (status.getStatusCode() == 8) {
            return new FirebaseException(status.getStatusMessage());
        } else {
            return new FirebaseApiNotAvailableException(status.getStatusMessage());
        }
    }
}

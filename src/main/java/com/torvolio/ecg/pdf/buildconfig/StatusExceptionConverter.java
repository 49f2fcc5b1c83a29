package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.Status;
import com.google.firebase.FirebaseApiNotAvailableException;
import com.google.firebase.FirebaseException;

@ExportedAnnotation
public class StatusExceptionConverter implements ExceptionConverter {

    @NonNull
    @Override
    public final Exception toException(@NonNull Status status) {
        // Only status code 8 becomes a plain FirebaseException; every other code becomes
        // FirebaseApiNotAvailableException. The status message is carried over either way.
        if (status.getStatusCode() == 8) {
            return new FirebaseException(status.getStatusMessage());
        } else {
            return new FirebaseApiNotAvailableException(status.getStatusMessage());
        }
    }
}

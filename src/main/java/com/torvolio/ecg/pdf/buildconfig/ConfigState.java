/*
 * Abstract state that reports validity and returns a non-null state for a given CancelListener.
 */
package com.torvolio.ecg.pdf.buildconfig;

import androidx.annotation.NonNull;

public abstract class ConfigState {

    public abstract boolean isValid();

    @NonNull
    public abstract ConfigState withConfig(@NonNull CancelListener configuration);
}

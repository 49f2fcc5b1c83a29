/*
 * Abstract check reporting whether something is available for a Context.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

public abstract class AvailabilityCheck {

    public abstract boolean isAvailable(Context context);
}

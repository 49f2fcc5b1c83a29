/*
 * Logs failures from a Play services task under the OptionalModuleUtils tag as a
 * feature-availability check error, using one shared stateless instance.
 */
package com.torvolio.ecg.pdf.buildconfig;

import com.google.android.gms.tasks.OnFailureListener;
import android.util.Log;

public final class OptionalModuleFailureLogger implements OnFailureListener {

    public static final OptionalModuleFailureLogger INSTANCE = new OptionalModuleFailureLogger();

    private OptionalModuleFailureLogger() {
    }

    @Override
    public final void onFailure(Exception e) {
        Log.e("OptionalModuleUtils", "Failed to check feature availability", e);
    }
}

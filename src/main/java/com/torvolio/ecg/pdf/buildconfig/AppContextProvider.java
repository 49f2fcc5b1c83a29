package com.torvolio.ecg.pdf.buildconfig;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * The application context for helpers that are not handed one (set by WmsInitManager and
 * EcgPatchManager).
 */
@SuppressLint("StaticFieldLeak")
public final class AppContextProvider {
    private static Context context;

    private AppContextProvider() {
    }

    public static void init(Context appContext) {
        setContext(appContext);
    }

    public static void setContext(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

/**
 * Holds the application context for code that has none at hand.
 */
public class AppContextProvider {

    private static Context context;

    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

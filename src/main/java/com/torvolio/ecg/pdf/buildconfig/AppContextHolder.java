package com.torvolio.ecg.pdf.buildconfig;

import android.content.Context;

import cn.com.elvodor.omronplus.App;

/**
 * The application's context for code that is not handed one.
 */
public final class AppContextHolder {
    private AppContextHolder() {
    }

    public static Context getContext() {
        return App.getAppContext();
    }
}

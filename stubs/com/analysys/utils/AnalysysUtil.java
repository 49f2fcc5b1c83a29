// Stand-in for the Analysys analytics SDK's AnalysysUtil (the SDK can't be had here): the context the
// SDK was started with, null before.
package com.analysys.utils;

import android.content.Context;

public class AnalysysUtil {
    private static Context context;

    public static void init(Context context) {
        AnalysysUtil.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}

package com.torvolio.ecg.pdf.buildconfig;

import cn.com.elvodor.omronplus.App;

/**
 * The app's resources where no context is at hand.
 */
public class ResourceUtil {
    public static String getString(int resId) {
        return App.getAppContext().getString(resId);
    }
}

package com.torvolio.ecg.pdf.buildconfig;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.com.elvodor.omronplus.App;

/**
 * Resolves the app's strings outside a screen, sets the status bar text mode and sizes views.
 */
public final class StringResolver {
    private StringResolver() {
    }

    public static String getString(int resId) {
        return App.getAppContext().getString(resId);
    }

    /**
     * Dark status bar text (for light backgrounds) when dark is true, else light text.
     */
    public static void setDarkMode(Activity activity, boolean dark) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }

    /**
     * Light status bar text when light is true, else dark text.
     */
    public static void setLightMode(Activity activity, boolean light) {
        setDarkMode(activity, !light);
    }

    /**
     * Sets a view's width and height in pixels; 0 keeps that dimension.
     */
    public static void setViewSize(View view, float width, float height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (width > 0) {
            params.width = (int) width;
        }
        if (height > 0) {
            params.height = (int) height;
        }
        view.setLayoutParams(params);
    }
}

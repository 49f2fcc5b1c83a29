package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;
import android.widget.ScrollView;

/**
 * Sets up a screen's root scroll view: its content fills the screen, scrolling is smooth and the
 * edge glow is off.
 */
public class ScrollViewUtil {
    public static void configure(ScrollView scrollView) {
        scrollView.setFillViewport(true);
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }
}

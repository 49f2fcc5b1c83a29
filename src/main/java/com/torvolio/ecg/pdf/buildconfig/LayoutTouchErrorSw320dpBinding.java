package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * layout_touch_error as laid out in layout-sw320dp/ (the same views).
 */
public class LayoutTouchErrorSw320dpBinding extends LayoutTouchErrorBinding {
    public LayoutTouchErrorSw320dpBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

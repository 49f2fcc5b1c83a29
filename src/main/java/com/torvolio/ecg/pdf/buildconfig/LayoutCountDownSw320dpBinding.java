package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * layout_count_down as laid out in layout-sw320dp/ (the same views).
 */
public class LayoutCountDownSw320dpBinding extends StateButtonBinding {
    public LayoutCountDownSw320dpBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

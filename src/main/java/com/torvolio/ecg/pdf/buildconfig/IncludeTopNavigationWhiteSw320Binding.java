package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * include_top_navigation_white as laid out in layout-sw320dp/ (the same views).
 */
public class IncludeTopNavigationWhiteSw320Binding extends IncludeTopNavigationWhiteBinding {
    public IncludeTopNavigationWhiteSw320Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * include_top_navigation as laid out in layout-sw320dp/ (the same views).
 */
public class IncludeTopNavigationBindingSw320dpImpl extends IncludeTopNavigationBindingImpl {
    public IncludeTopNavigationBindingSw320dpImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

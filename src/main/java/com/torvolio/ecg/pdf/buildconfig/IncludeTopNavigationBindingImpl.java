/*
 * Binds the default include_top_navigation layout, adding nothing to its parent: the constructor
 * hands the component and root view straight up.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * include_top_navigation as laid out in layout/.
 */
public class IncludeTopNavigationBindingImpl extends IncludeTopNavigationBinding {
    public IncludeTopNavigationBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

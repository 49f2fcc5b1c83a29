/*
 * Binds include_top_navigation_white by passing the component and root view to
 * StaticLayoutBinding; the sw320dp variant extends this class unchanged.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * include_top_navigation_white: it has no variables.
 */
public class IncludeTopNavigationWhiteBinding extends StaticLayoutBinding {
    public IncludeTopNavigationWhiteBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

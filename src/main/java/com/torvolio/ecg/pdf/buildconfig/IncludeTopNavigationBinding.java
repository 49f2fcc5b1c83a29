package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of the top navigation bar included by the screens (include_top_navigation).
 */
public abstract class IncludeTopNavigationBinding extends StaticLayoutBinding {
    protected IncludeTopNavigationBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * layout_connecting as laid out in layout-sw320dp/ (the same views).
 */
public class LayoutConnectingSw320dpBinding extends LayoutConnectingBinding {
    public LayoutConnectingSw320dpBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

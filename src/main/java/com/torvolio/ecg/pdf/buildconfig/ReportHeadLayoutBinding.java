/*
 * Binding for a layout with no variables; it only hands the binding component and the root view to
 * StaticLayoutBinding.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * report_head_layout: it has no variables.
 */
public class ReportHeadLayoutBinding extends StaticLayoutBinding {
    public ReportHeadLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

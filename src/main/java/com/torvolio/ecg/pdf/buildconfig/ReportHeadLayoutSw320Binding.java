package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * report_head_layout as laid out in layout-sw320dp/ (the same views).
 */
public class ReportHeadLayoutSw320Binding extends ReportHeadLayoutBinding {
    public ReportHeadLayoutSw320Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

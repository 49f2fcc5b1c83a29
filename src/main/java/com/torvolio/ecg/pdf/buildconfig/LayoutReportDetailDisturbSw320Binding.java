package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * layout_report_detail_disturb as laid out in layout-sw320dp/ (the same views).
 */
public class LayoutReportDetailDisturbSw320Binding extends LayoutReportDetailDisturbBinding {
    public LayoutReportDetailDisturbSw320Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

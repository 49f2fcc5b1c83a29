package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * layout_report_detail_post_wrong as laid out in layout-sw320dp/ (the same views).
 */
public class LayoutReportDetailPostWrongSw320Binding extends LayoutReportDetailPostWrongBinding {
    public LayoutReportDetailPostWrongSw320Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

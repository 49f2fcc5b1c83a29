package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * layout_report_detail_no_result as laid out in layout-sw320dp/ (the same views).
 */
public class LayoutReportDetailNoResultSw320Binding extends LayoutReportDetailNoResultBinding {
    public LayoutReportDetailNoResultSw320Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

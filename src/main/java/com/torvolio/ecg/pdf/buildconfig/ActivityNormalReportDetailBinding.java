package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * activity_normal_report_detail as laid out in layout/ (the same views and bindings as in layout-sw320dp/).
 */
public class ActivityNormalReportDetailBinding extends ActivityNormalReportDetailSw320Binding {
    public ActivityNormalReportDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

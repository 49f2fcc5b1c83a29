/*
 * Binds layout_report_detail_no_result by passing the component and root view to
 * StaticLayoutBinding; the sw320dp variant extends it unchanged.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * layout_report_detail_no_result: it has no variables.
 */
public class LayoutReportDetailNoResultBinding extends StaticLayoutBinding {
    public LayoutReportDetailNoResultBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

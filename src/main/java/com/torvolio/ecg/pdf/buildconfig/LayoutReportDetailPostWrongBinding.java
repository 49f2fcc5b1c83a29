/*
 * Binds layout_report_detail_post_wrong by passing the component and root view to
 * StaticLayoutBinding; the sw320dp variant extends it unchanged.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * layout_report_detail_post_wrong: it has no variables.
 */
public class LayoutReportDetailPostWrongBinding extends StaticLayoutBinding {
    public LayoutReportDetailPostWrongBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

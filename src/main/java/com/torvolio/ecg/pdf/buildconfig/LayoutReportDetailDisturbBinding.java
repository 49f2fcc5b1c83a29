/*
 * Binds layout_report_detail_disturb by passing the component and root view to
 * StaticLayoutBinding; the sw320dp variant extends it unchanged.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * layout_report_detail_disturb: it has no variables.
 */
public class LayoutReportDetailDisturbBinding extends StaticLayoutBinding {
    public LayoutReportDetailDisturbBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * activity_measure_first as laid out in layout/ (the same views as the layout-sw320dp/ one).
 */
public class ActivityMeasureFirstBinding extends EcgMeasureBinding3 {
    public ActivityMeasureFirstBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

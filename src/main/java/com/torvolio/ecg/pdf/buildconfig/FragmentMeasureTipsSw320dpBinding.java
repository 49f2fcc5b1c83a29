package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * fragment_measure_tips as laid out in layout-sw320dp/ (the same views).
 */
public class FragmentMeasureTipsSw320dpBinding extends MeasureDialogBinding2 {
    public FragmentMeasureTipsSw320dpBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

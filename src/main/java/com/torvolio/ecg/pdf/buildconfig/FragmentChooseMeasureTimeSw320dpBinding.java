package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * fragment_choose_measure_time as laid out in layout-sw320dp/ (the same views).
 */
public class FragmentChooseMeasureTimeSw320dpBinding extends FragmentChooseMeasureTimeBinding {
    public FragmentChooseMeasureTimeSw320dpBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

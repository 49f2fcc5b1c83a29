/*
 * Binds the choose-measure-time layout: it finds the recycler view and the close button in the
 * inflated root and passes them to DialogMeasureTimeBinding.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import com.torvolio.ecg.measure.R;

/**
 * fragment_choose_measure_time as laid out in layout/.
 */
public class FragmentChooseMeasureTimeBinding extends DialogMeasureTimeBinding {
    public FragmentChooseMeasureTimeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, root.findViewById(R.id.recycler_view), root.findViewById(R.id.btn_close));
    }
}

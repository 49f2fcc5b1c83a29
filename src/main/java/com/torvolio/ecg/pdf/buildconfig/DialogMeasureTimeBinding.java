package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding of the measuring time chooser (fragment_choose_measure_time): the list of times and the
 * close button.
 */
public abstract class DialogMeasureTimeBinding extends StaticLayoutBinding {
    public final RecyclerView recyclerView;
    public final View btnClose;

    protected DialogMeasureTimeBinding(androidx.databinding.DataBindingComponent bindingComponent, View root,
            RecyclerView recyclerView, View btnClose) {
        super(bindingComponent, root);
        this.recyclerView = recyclerView;
        this.btnClose = btnClose;
    }
}

/*
 * Binds dialog_fill_symptom_layout with no view fields of its own, passing the component and root
 * straight to StaticLayoutBinding.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * dialog_fill_symptom_layout: it has no variables.
 */
public class DialogFillSymptomLayoutBinding extends StaticLayoutBinding {
    public DialogFillSymptomLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

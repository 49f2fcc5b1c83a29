package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * dialog_fill_symptom_layout as laid out in layout-sw320dp/ (the same views).
 */
public class DialogFillSymptomLayoutSw320Binding extends DialogFillSymptomLayoutBinding {
    public DialogFillSymptomLayoutSw320Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

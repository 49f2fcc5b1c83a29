package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * fragment_pdf_view as laid out in layout-sw320dp/ (the same views).
 */
public class FragmentPdfViewSw320Binding extends FragmentPdfViewBinding {
    public FragmentPdfViewSw320Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

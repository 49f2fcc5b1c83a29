/*
 * Binds fragment_pdf_view, adding nothing to StaticLayoutBinding beyond its constructor.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * fragment_pdf_view: it has no variables.
 */
public class FragmentPdfViewBinding extends StaticLayoutBinding {
    public FragmentPdfViewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * Binding of the PDF preview screen (activity_pdf_preview): the top navigation and the container
 * of the PDF fragment; it has no variables.
 */
public abstract class PdfPreviewActivityBinding extends StaticLayoutBinding {
    protected PdfPreviewActivityBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

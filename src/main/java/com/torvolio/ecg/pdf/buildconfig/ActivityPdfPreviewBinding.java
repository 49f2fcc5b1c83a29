/*
 * Adds nothing to PdfPreviewActivityBinding; the constructor hands the binding component and root
 * view straight to it.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * activity_pdf_preview as laid out in layout/.
 */
public class ActivityPdfPreviewBinding extends PdfPreviewActivityBinding {
    public ActivityPdfPreviewBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

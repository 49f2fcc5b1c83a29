package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * activity_pdf_preview as laid out in layout-sw320dp/ (the same views).
 */
public class ActivityPdfPreviewSw320Binding extends ActivityPdfPreviewBinding {
    public ActivityPdfPreviewSw320Binding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

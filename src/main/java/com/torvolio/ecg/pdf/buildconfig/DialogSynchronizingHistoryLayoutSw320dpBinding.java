package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * dialog_synchronizing_history_layout as laid out in layout-sw320dp/ (the same views).
 */
public class DialogSynchronizingHistoryLayoutSw320dpBinding extends DialogSynchronizingHistoryLayoutBinding {
    public DialogSynchronizingHistoryLayoutSw320dpBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

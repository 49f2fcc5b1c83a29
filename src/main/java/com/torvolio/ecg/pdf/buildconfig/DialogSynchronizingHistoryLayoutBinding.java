package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * dialog_synchronizing_history_layout: the history sync progress; it has no variables.
 */
public class DialogSynchronizingHistoryLayoutBinding extends StaticLayoutBinding {
    public DialogSynchronizingHistoryLayoutBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

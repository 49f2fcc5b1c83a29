/*
 * The generated binding subclass hands in the countdown's StateButton through the constructor, and
 * code reaches it as countDownText once the layout is inflated.
 */
package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.ixlevia.baseapp.ui.view.StateButton;

/**
 * Binding of the countdown shown before measuring (layout_count_down).
 */
public abstract class BaseDataBinding extends ViewDataBinding {
    public final StateButton countDownText;

    protected BaseDataBinding(Object bindingComponent, View root, int localFieldCount, StateButton countDownText) {
        super(bindingComponent, root, localFieldCount);
        this.countDownText = countDownText;
    }
}

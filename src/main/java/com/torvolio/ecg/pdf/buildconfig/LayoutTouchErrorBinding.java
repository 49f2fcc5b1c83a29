package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.DataBindingComponent;

/**
 * layout_touch_error: the tip shown when the fingers leave the electrodes; it has no variables.
 */
public class LayoutTouchErrorBinding extends StaticLayoutBinding {
    public LayoutTouchErrorBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root);
    }
}

package com.torvolio.ecg.pdf.buildconfig;

import android.view.View;

import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of the weak-signal tip, with the device type code as variable.
 */
public abstract class SignalTipBindingBase extends ViewDataBinding {
    @Bindable
    protected int deviceType;

    protected SignalTipBindingBase(Object bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }

    public abstract void setDeviceType(int deviceType);
}
